/*
 * Serves a static help page that explains how to create a file specification for an import feed.
 * Each request sets up a page context, loads or creates the session-scoped AustinContext, and
 * forwards to the login page when the context's security state is not valid. For a valid user it
 * registers the thread, starts a performance timer, checks view access, and writes the help HTML.
 * A finally block then ends the timer, commits or rolls back the DB context, and unregisters the
 * thread. After that cleanup it follows any pending forward URL held in the GUI context; a
 * Throwable that escapes goes to the page context's exception handler.
 */
package help.aggregation;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.help.HelpTools;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.security.ObjectActionInfo;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.StringUtils;

import java.beans.Beans;
import java.util.Stack;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspException;

/**
 * Handles one page request per call through the servlet entry point. Its static fields are shared
 * by all requests, so only the page id and the one-time init flag live there.
 */
public class file_spec_creating_aggregation_help  extends HttpJspBase {

    // Resource id of this help page, used for navigation, logging and access checks
    static int subMenu = ResourceList.HELP_SYSTEM_FILE_SPEC_CREATE;

    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/aggregation/file_spec_creating_aggregation_help.jsp#1 $";
    static final String cvsTagName = "$Name$";
    /**
     * Set once by the first request after it runs the init hook, so later requests skip the
     * synchronized block.
     */
    private static boolean _jspx_inited = false;
    /**
     * Has no body, so the one-time init does no work; the guarded call still runs before the first
     * page context is created.
     */
    public final void _jspx_init() throws JspException {
    }


    /**
     * Request-level state, namely the page context, writer and session, is held in locals so
     * concurrent requests do not share it. The outer finally releases the page context on every
     * path, including early returns.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws java.io.IOException, ServletException {


        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Object page = this;
        // Holds tag handlers that must be released in the outer finally; entries are popped and
        // released until the stack is empty.
        Stack _jspx_tags = new Stack();

        try {

            // The flag is checked once outside and once inside the lock, so only one request runs
            // the init hook and the rest avoid taking the lock after it is set.
            if (!_jspx_inited) {
                synchronized (this) {
                    if (!_jspx_inited) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            // Replaced later by the charset from Const.CHARSET_VALUE; the later call takes effect
            // as long as the response is not yet committed.
            response.setContentType("text/html;charset=ISO-8859-1");
            // Arguments are: no error page URL, a session is needed, an 8192-character output
            // buffer, and auto-flush enabled. The session and writer below come from this context.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            // These two results are discarded, so the calls have no effect on the output.
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();


// The header is written as an HTML comment, so it reaches the browser but is not rendered.
out.write("<!-- \n-- Example Corp. Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n\n");




out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n");
out.write("\n");
out.write("\n\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");

    /*  Make sure that we don't cache the page */
    response.setHeader("Pragma","no-cache");

    response.setHeader("Expires","-1");
    response.setHeader("Cache-Control","no-cache");


out.write("\n\n");
out.write("\n\n");

    response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

out.write("\n");
 // Locks the session so that two concurrent requests in one session cannot each create a context.
 // The first request builds it with Beans.instantiate and stores it in session scope; later
 // requests reuse that instance.
 AustinContext ctx=null; synchronized(session) { if ((ctx=(AustinContext)pageContext.getAttribute("ctx",PageContext.SESSION_SCOPE))==null){ try { ctx=(AustinContext)Beans.instantiate(getClass().getClassLoader(),"common.context.AustinContext"); } catch (ClassNotFoundException exc) { throw new InstantiationException(exc.getMessage()); } catch (Exception exc) { throw new ServletException("" + " Cannot create bean of class "+"common.context.AustinContext", exc); } pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE); } }
out.write("\n");

	// Wraps the request so its parameter lookups go through FuzaoRequest for the rest of the page.
	FuzaoRequest myRequest = new FuzaoRequest(request);
    // A non-null result marks a login handed in on the request, which rebuilds the context from
    // the request's parameters before the validity check.
    String trigoLogin = StringUtils.checkString(myRequest.getParameter("trigo_login"),null);
    if (null!=trigoLogin){
        ctx.initializeContextFromRequest(myRequest);
    }

    // An invalid security context sends the user to login. The original URL with its query string
    // is kept for the return trip only for the secure-invoker page or a request-borne login;
    // otherwise null is stored.
    if (!ctx.getSecurityContext().isValid()){
        String origURL=null;
        if (subMenu==ResourceList.PAGE_OBJ_SECURE_INVOKER || (null!=trigoLogin))
            origURL = myRequest.getRequestURI() + "?" + myRequest.getQueryString();
        ctx.getGUIContext().setJSPForwardURL( origURL);

out.write("\n");
// The forward happens before the inner try, so the performance log and DB cleanup in its finally
// do not run on this path. Only the outer finally that releases the page context runs.
out.clear(); pageContext.forward("" + common.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
return;}


    try {

        // Ties the current thread to this page's URL; the matching unregister call comes after the
        // DB cleanup in the finally block below.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
        // Resetting first drops timings left over from earlier requests in the session. The begin
        // label must match the end label in the finally block exactly.
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("" + "Page::"+ ctx.getPageURL(subMenu)+"");

        // The user is unauthorized only when the page is not one of the listed exempt pages and the
        // user lacks the "<pageId>__view" action. PAGE_OBJ_SIGN_OUT is checked twice, which does
        // not change the result.
        boolean unauthorized=(subMenu!=ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu!=ResourceList.PAGE_OBJ_SIGN_OUT
            && !ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
            && subMenu!=ResourceList.PAGE_OBJ_ADM_EFF_COMPANY && subMenu!=ResourceList.PAGE_OBJ_RENDERER
            && subMenu!=ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP && subMenu!=ResourceList.PAGE_OBJ_SIGN_OUT);
        // This is true only when the page is flagged for Austin users and the current user is not
        // one.
        boolean austinOnly=(ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());
        if(unauthorized||austinOnly){
            // The context is invalidated only for pages whose id does not begin with "HELP_";
            // indexOf returns 0 only on a prefix match. A help page therefore still renders for an
            // unauthorized user.
            if (ctx.getPageId(subMenu).indexOf("HELP_")!=0)  ctx.setValid(false);
        }
        // Remember the current page in the GUI context
        ctx.getGUIContext().setCurrentSubMenu(subMenu);
        // The returned company id is discarded.
        ctx.getCompanyId();




out.write("\n\n");
out.write("\n");
out.write("\n");
// The inline script upper-cases the search keyword before submitting, or shows an alert when the
// field is empty.
out.write("\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");
// The intro title is a localized message chosen by resource id, so the header text follows the
// user's locale.
out.print(ctx.getMessage(ResourceList.GENERAL_INFO_HELP_INTRO).toString());
out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
out.print(HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
// The help body is fixed markup with no request data inserted into it.
out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><p>How do I specify the format of a file I'm trying to import in Acme?</p><br>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\nCreating a file specification is achieved by going through the following four steps:\n<ul>\n<li>Select Specification Type\n<li>Enter Specification Name\n<li>Specify File Format\n<li>Create Specification Details\n</ul>\n      </p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n<b>Select Specification Type</b><br>\nThe first step in creating a new file specification is to specify what type of specification\nis being created. In this case, clearly, the selection is \"File Spec\".\nAcme can support various specification types, which will be described in other sections,\nand file specification is only one of them.\n<br>\n<br>\n<b>Enter Specification Name</b><br>\nThe second step is to enter a unique name for the new file specification. Again, it is best to\nchoose an intuitive name for easier later retrieval.\n<br>\n<br>\n<b>Specify File Format</b><br>\nThe third step specifies what format the file uses. Acme supports the following formats:\n<ul>\n<li>Character Delimited\n<li>Tab Delimited\n<li>Comma Separated Values (CSV)\n<li>Fixed Width\n<li>XML\n</ul>\n<br>\nUse Character Delimited for a file that uses a custom character to separate the fields\nin the incoming file. For example, a file could use the character # to separate the fields, as shown here.\n<br>\n<br>\nPART_NUMBER#SHORT_DESCRIPTION#PRICE\n1001#First Item #3.33\n1002#Second Item#2.45\n1003#Third Item#1.44\n<br>\n<br>\nUse Tab Delimited for a file that uses the TAB character to separate the fields in the incoming file.\n<br>\n<br>\nUse Comma Separated Values (CSV) for a file that uses the comma to separate the fields in the incoming file.\n<br>\n<br>\nUse Fixed Width for a file that uses a constant space for all fields in the incoming file.\nSuch a file is easily recognizable as all fields are nicely aligned in columns.\n<br>\n<br>\nUse XML for a file that uses the XML format.\n<br>\n<br>\nFinally, if the incoming file has some descriptive text at the top that should not be imported,\nspecify how many lines at the top should be skipped (if any).\n<br>\n<br>\n<b>Create Specification Details</b><br>\nThe final step in creating a new file specification is to provide information on how the fields\nare ordered within the incoming file, one by one.  This involves naming each of the fields in the\nincoming file and providing attribute information on these fields, such as the field length and the data type.\nTo proceed with this step, click the \"Spec Details\" button BEFORE clicking the \"Back to New Feed\".\nThis step is necessary in order to save the file specification.\n<br>\n<br>\nTo add a field to the specification, click the + button next to the specification name,\nin this case \"New File Specification\". Simply enter the name of the field, and click the +\nbutton next to the name you entered. Do this as many times as required to enter the total\nnumber of fields found in the incoming file.\n<br>\n<br>\nTo specify additional field attributes (i.e. maximum length, required flag, data type, etc.),\nclick on the appropriate field name. This will display a table at the top of the window with a\nfew attributes already defined. To add or to modify an existing attribute, select the attribute from\nthe drop-down list on the left, and select or enter a value on the right, then click the +.\n<br>\n<br>\nA legend is provided at the bottom of the window to help in the process of creating a file specification.\nPlease note that not all the entries in the legend apply to the file specification, as some may apply only\nto a catalog or a marketplace specification.\n<br>\n<br>\nOnce the specification is complete, click the Save button, then the Close button.\nFinally, click the Back to New Feed to return to the main feed creation flow.\nSelect the newly created file specification, then click Select.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n\n            <p>&nbsp;</p>\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n");
out.write("\n");


    } catch (Throwable t) {
        //  we get an errorMsg in either case
        String errorMsg =
            "<script language=\"JavaScript\">\n" +
            "top.document.location.href = " +
            "\"" + common.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
            "</script>\n";



        // The error-reporting steps sit in their own try so that a failure while logging or
        // formatting still lets the default redirect script be printed by the finally.
        try {
            // AustinException is not logged here; any other Throwable is logged under "jsp.footer"
            // with its stack trace.
            if (!(t instanceof common.error.AustinException)) {
                common.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", t);
            }
            /*  The stack trace is only shown when exception_visible is enabled
                and the user is an Austin user.
                */
            if ("true".equals(common.util.Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
                // The stack trace is captured into a string through a PrintWriter, then rendered
                // by UtilBean.showError in place of the redirect script.
                java.io.CharArrayWriter errorMsgCharStream = new java.io.CharArrayWriter(1000);
                java.io.PrintWriter errorWriter = new java.io.PrintWriter(errorMsgCharStream);
                t.printStackTrace(errorWriter);
                errorMsg= UtilBean.showError(ctx, errorMsgCharStream.toString());
                errorWriter.close();
            }
        } catch (Throwable rollbackThrowable) {
        }

        finally{
            // Prints either the redirect to the static error page or the formatted stack trace,
            // whichever errorMsg holds by this point.
            out.println(errorMsg);
        }

    } finally {
        // The order is: clean up the DB context, stop the timer, open a transaction, write the
        // performance log, and commit. Any failure here rolls back, and cleanUp runs again in the
        // inner finally.
        try {
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end( "" + "Page::" + ctx.getPageURL(subMenu)+"");
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
        } catch (Throwable t) {
            ctx.getDBContext().rollback();
            t.printStackTrace();
            common.logger.Logger.getLogger("jsp.footer").error("Performance: rollback", t);
        } finally {
            // always clean up
            ctx.getDBContext().cleanUp();
        }
        // Runs after both the page body and the DB cleanup, so the thread stays registered for the
        // whole request.
        FuzaoThread.unregisterThread();

    } //  end of finally block

        // A forward URL set during the page is followed only after the DB commit and thread
        // unregistering. The forward parameters become a query string with "?" before the first
        // entry and "&" before the rest; for entries a=1 and b=2 this gives "?a=1&b=2", in HashMap
        // iteration order.
        if (ctx != null && ctx.getGUIContext() != null && ctx.getGUIContext().isJSPForwardSet()) {
            StringBuffer params = new StringBuffer("");
            int i = 0;
            java.util.HashMap jspForwardParams=ctx.getGUIContext().getJSPForwardParams();
            if (null != jspForwardParams && jspForwardParams.size() > 0) {
                java.util.Iterator it = jspForwardParams.entrySet().iterator();
                java.util.Map.Entry entry;
                while(it.hasNext()) {
                    entry = (java.util.Map.Entry)it.next();
                    String key = (String) entry.getKey();
                    String value = (String) entry.getValue();
                    if (i == 0) {
                        params.append("" + "?"+ key +"="+ value +""+"");
                    }
                    else {
                        params.append("" + "&"+ key +"="+ value +""+"");
                    }
                    i++;
                }
            }
            // The query string's UTF-8 bytes are read back as ISO-8859-1, one character per byte.
            // For example, "é" becomes two characters, one per UTF-8 byte.
            String url = ctx.getGUIContext().getJSPForwardURL() + new String(params.toString().getBytes("UTF-8"), "ISO8859-1");
            // Clearing the URL keeps the next request in this session from repeating the forward.
            ctx.getGUIContext().setJSPForwardURL( null );
out.clear(); pageContext.forward("" + url+"");
return;}
        
out.write("\n");
out.write("\n");
out.write("\n");

  } catch (Throwable t) {
    // Buffered page output is discarded first, so the error handling does not mix with partial
    // HTML.
    if (out != null && out.getBufferSize() != 0)
      out.clearBuffer();
    if (pageContext != null) pageContext.handlePageException(t);
  } finally {

      // Each tag handler left on the stack is popped and released before the page context is
      // returned to the factory.
      while (!_jspx_tags.empty())
        ((Tag)_jspx_tags.pop()).release();
    // Returns the page context to the factory. It is skipped only when the factory was never
    // obtained.
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
}

}
