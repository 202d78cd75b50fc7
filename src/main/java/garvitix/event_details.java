/*
 * Renders an HTML page showing one audit-log entry, chosen by the alo_id request parameter. Each
 * request gets or creates the session-scoped AustinContext, may initialize it from a trigo_login
 * request, and forwards users who are not logged in to the login page. Otherwise it checks page
 * access, writes the page head, and prints the entry's description, timestamp and escaped message,
 * followed by a close button and a form carrying back-link state. Errors in the page body become a
 * script redirect to the static error page. A finally block then cleans up the database context,
 * writes the performance log and unregisters the thread; a forward URL set during the request then
 * takes over the response.
 */
package garvitix;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.event.EventXML;
import common.gendb.GenAudAloAuditLog;
import common.gendb.GenAudAloAuditLogTable;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.selectBeans.BackLink;
import common.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

/**
 * $Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/report/jsp/event_details.jsp#1 $
 * $Name$
 * Shows the details of a selected audit event
 */
public class event_details extends HttpJspBase {

    /**
     * subMenu identifies this page in ResourceList-driven lookups: the page URL and id for the
     * view-right check, the performance label, the back link and the paragraph heading.
     */
    static int subMenu = ResourceList.PAGE_OBJ_EVENT_DETAILS; 
    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/report/jsp/event_details.jsp#1 $";
    static final String cvsTagName = "$Name$";
        
    /**
     * The flag guards the one-time call to the empty _jspx_init; it is tested both outside and
     * inside the lock on this servlet, so concurrent first requests run the init only once.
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
        event_details page = this;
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
            // Session enabled, an 8192-character buffer and autoflush; the buffer is what lets
            // out.clear() before a forward discard the text already written.
            pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
            context = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();


      out.write("<!-- \n-- Example Corp Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n");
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


    // These three headers keep browsers and proxies from caching the page, so each request fetches
    // the entry again.
    response.setHeader("Pragma","no-cache");
    response.setHeader("Expires","-1");
    response.setHeader("Cache-Control","no-cache");

      out.write("\n\n");
      out.write("\n\n");

    // Replaces the ISO-8859-1 content type set earlier with the configured charset; this works
    // because output is still buffered.
    response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE );
    
      out.write("\n");

        
          AustinContext ctx = null;
          Object _jspx_eval_1 = null;
          // Locking the session makes the get-or-create of ctx atomic, so concurrent requests in
          // one session share a single AustinContext stored under "ctx".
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
        
      out.write("\n");

    FuzaoRequest fr = new FuzaoRequest(request);
    // trigoLogin stays null unless the request carries a trigo_login value that checkString
    // accepts; only then is the context initialized from the request.
    String trigoLogin = StringUtils.checkString(fr.getParameter("trigo_login"),null);
    if( null != trigoLogin ) {
        // initialize the context from a triggering login request
        ctx.initializeContextFromRequest(fr);
    }

    // The return URL is kept only for the secure-invoker page or a triggering login; for this page
    // that means only the trigo_login case, rebuilt as URI plus "?" plus query string, for example
    // /x?alo_id=7.
    if( !((common.security.interfaces.ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid() ) {
        // if not logged in redirect to login page
        String destURL = (subMenu==ResourceList.PAGE_OBJ_SECURE_INVOKER || null!=trigoLogin ) ? 
                            (fr.getRequestURI()+"?"+fr.getQueryString()) : null;
        ctx.getGUIContext().setJSPForwardURL(destURL);

      out.write("\n");
// Clearing the buffer drops the markup written so far, so the forward to the login page starts on
// an empty response; the return skips the page body and its cleanup block.
out.clear();
      pageContext.forward("" + common.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
      return;
	    

    }

    try {
        //
        // collect performance data through Austin framework
        //
        common.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
        // reset then begin opens a timing span labelled Page:: plus the page URL, which the
        // finally block closes with end and then dumps.
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));

        // True when the user may open the page: an always-allowed page, or the page's view right is held
        boolean validAction = (subMenu==ResourceList.PAGE_OBJ_NO_PRIVILEGE || subMenu==ResourceList.PAGE_OBJ_SIGN_OUT
                || ((common.security.interfaces.ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(common.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")) 
                || subMenu==ResourceList.PAGE_OBJ_ADM_EFF_COMPANY || subMenu == ResourceList.PAGE_OBJ_RENDERER || subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT );
        // True only when the page is flagged Austin-only and the context is not isAustin.
        boolean notAustin = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

        // A failed check only marks the context invalid; page ids starting with HELP_ are exempt,
        // since indexOf returning 0 means the id begins with that prefix.
        if ( !validAction || notAustin )
            if (ctx.getPageId(subMenu).indexOf("HELP_") != 0)
            {
                ctx.setValid(false);
            }

        ctx.getGUIContext().setCurrentSubMenu(subMenu);

    int companyId = ctx.getCompanyId();

      out.write("\n\n");
      out.write("\n");
      out.write("\n\n<html>\n<head>\n<title>WPC</title>\n");
      out.print(UtilBean.getHeadFont());
      out.write("\n\n<!-- i18n_begin by jdoe, 2004-07-17 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\n<!-- i18n_end  -->\n\n<script src=\"/js/tools.js\"></script>\n");
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n");
      out.print(UtilBean.getAppFont(ctx));
      out.write("\n</head>\n<body bgcolor=\"");
      out.print(ctx.getGUIContext().getLook().getMainCellBackGround());
      out.write("\">\n\n");

    // -1 is the fallback passed to checkInt for alo_id when the parameter yields no usable number.
    int aloId = StringUtils.checkInt(fr.getParameter("alo_id"), -1);

    // The back link records this page's URL, its title and a hidden alo_id field, so going back
    // reopens the same entry; getIntoForm later writes it into sel_file_form.
    BackLink bl = new BackLink(fr).addNewLink(
                                                Tools.getURL( ctx, subMenu ),
                                                ctx.getMessage( ResourceList.REPORT_INFO_EVENT_DETAILS ).toString(),
                                                "<input type=hidden name=alo_id value="+aloId+">"
                                              );

      out.write("\n");
      out.print(ctx.getGUIContext().getLook().startParagraph(subMenu, ctx.getMessage(ResourceList.REPORT_INFO_EVENT_DETAILS).toString(), -1));
      out.write("\n<br>\n");

    String readActionId  = "";
    String diffControlId   = "";

    String localeStr = ctx.getLocaleContext().getLocale().toString();
    // A null result prints the no-entry message in place of the three detail lines.
    GenAudAloAuditLog  audAloAuditLog = GenAudAloAuditLogTable.getById(ctx, aloId);
    if (null == audAloAuditLog) {
        out.println(ctx.getMessage(ResourceList.REPORT_INFO_NO_ENTRY_IN_AUDIT_LOGS).toString());
    } else {
        //
        // Construct the description of the action
        //
        String description = ctx.getMessage(ResourceList.getId(EventXML.eventDesc[EventXML.getEventId(audAloAuditLog.getEventName())])).toString();

        // Append description
        out.println("<b>"+ctx.getMessage(ResourceList.REPORT_INFO_DESCRIPTION).toString()+" </b>"+ description + "<br>");
        // Append timestamp
        out.println("<b>"+ctx.getMessage(ResourceList.REPORT_INFO_TIMESTAMP).toString()+" </b>"+ctx.getDateContext().formatDateAsUserSpecified(audAloAuditLog.getTimestamp(),true) + "<br><br>");
        // Append message
        out.println("<b>"+ctx.getMessage(ResourceList.REPORT_INFO_MESSAGE).toString()+" </b>"+ StringUtils.escapeForHTML(String.valueOf(audAloAuditLog.getDescription())) + "<br>");
    }

      out.write("\n<br>\n");
      // The close button's onclick calls closeEvtDetails on the opener window.
      out.print(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.COMMON_MAP_CLOSE_WINDOW),"onclick=opener.closeEvtDetails()",true));
      out.write("\n<br>\n");
      out.print(ctx.getGUIContext().getLook().endParagraph());
      // sel_file_form posts to the document-view page with an empty docstore_selected_path field
      // plus the back-link fields.
      out.write("\n\n<form method=post name=sel_file_form action='");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_VIEW_DOCUMENT));
      out.write("' onsubmit='return true'>\n<input type=hidden name=docstore_selected_path>\n");
      out.print(bl.getIntoForm());
      out.write("\n</form>\n\n</body>\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");

    } catch (Throwable e) {

                // The default error output is a script that moves the top window to the static
                // error page; it is replaced by a formatted stack trace only when
                // exception_visible is "true" and ctx.isAustin().
                String outputBuffer = "<script language=\"JavaScript\">\n" +
                                      "top.document.location.href = \"" + Tools.getURL( ctx, ResourceList.PAGE_OBJ_STATIC_ERROR ) + "\"\n" +
                                      "</script>\n";
                try {
                    // Only throwables that are not AustinException are logged here.
                    if ( !(e instanceof AustinException) ) {
                        Logger.getLogger("jsp.footer").error("Not an AustinException", e);
                    }
                    if ("true".equals(common.util.Configuration.getValue("exception_visible","")) && ctx.isAustin()) {
                        CharArrayWriter caw = new CharArrayWriter(1000);
                        PrintWriter pw = new PrintWriter(caw);
                        e.printStackTrace(pw);
                        outputBuffer = UtilBean.showError(ctx,caw.toString());
                        pw.close();
                    }
                } catch ( Throwable ee ) {
                } finally {
                    // Any failure while building the trace is swallowed, and whichever
                    // outputBuffer text was last assigned is still printed.
                    out.println(outputBuffer);
                }

    } finally {
        //
        // Assure database cleanup (out of transaction block)
        //
        try {
            ctx.getDBContext().cleanUp();
            // collect performance data through Austin framework
            ctx.getPerfLog().end( "Page::"+ctx.getPageURL(subMenu));
            //
            // Write out performance data (in transaction block)
            //
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();

        } catch ( Throwable e ) {
             // The failure is reported twice, as a stack trace on stderr and through the
             // jsp.footer logger.
             ctx.getDBContext().rollback();
             e.printStackTrace();
             Logger.getLogger("jsp.footer").error("Performance: rollback", e);
         } finally {
            ctx.getDBContext().cleanUp();
        }
        // Pairs with registerJSP and runs once the database steps above have finished.
        common.util.FuzaoThread.unregisterThread();
    }

    // The login path returns earlier, so this only handles forwards set while the page body ran.
    if ( ( null != ctx ) && ( null != ctx.getGUIContext() ) && ( ctx.getGUIContext().isJSPForwardSet() ) ){
        StringBuffer params = new StringBuffer("");
        java.util.HashMap jspForwardParams = ctx.getGUIContext().getJSPForwardParams();
        if ( ( null != jspForwardParams ) && jspForwardParams.size() > 0 ){
            int ix = 0;
            for (java.util.Iterator it = jspForwardParams.entrySet().iterator();it.hasNext();) {
                java.util.Map.Entry pairs = (java.util.Map.Entry)it.next();
                String paramKey = (String) pairs.getKey();
                String paramVal = (String) pairs.getValue();
                // Parameters are appended in the map's iteration order, the first with "?" and the
                // rest with "&"; for example {a=1, b=2} gives ?a=1&b=2, though HashMap order is
                // not fixed.
                if ( 0 == ix )
                    params.append( "?" + paramKey + "=" + paramVal + "" );
                else
                    params.append( "&" + paramKey + "=" + paramVal + "" );
                ix++;
            }
        }
        // Encoding as UTF-8 and decoding as ISO8859-1 maps each byte to one character, so a
        // two-byte character such as é becomes two characters in the URL.
        String paramString = ctx.getGUIContext().getJSPForwardURL()+(new String(params.toString().getBytes("UTF-8"),"ISO8859-1"));
        // The forward URL is cleared before forwarding, so a later request using the same session
        // context does not forward again.
        ctx.getGUIContext().setJSPForwardURL(null);
        out.clear();
        pageContext.forward(paramString);
        return;
    }

      out.write("\n");
      out.write("\n");
      out.write("\n</html>\n");

        } catch (Throwable t) {
            // Outer handler: discards any buffered output and passes the throwable to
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
