/*
 * Renders a no-cache HTML error popup for the request's error id and message, but only for a valid
 * session context; otherwise it forwards to the login page. A session-scoped context object is
 * created on first use under a lock on the session. That object carries security, GUI, database
 * and performance-log state through the whole request. While the page renders, the thread is
 * registered and a performance timer runs. A finally block then commits or rolls back the database
 * context and unregisters the thread. Last, any forward URL left in the GUI context is followed
 * with its stored parameters.
 */
package utils;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.util.Configuration;
import common.util.FuzaoThread;
import common.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspException;

public class show_error extends HttpJspBase {

    // CVS header and tag name of the page source.
    static int subMenu = ResourceList.PAGE_OBJ_ERROR_DISPLAY;
    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/utils/show_error.jsp#1 $";
    static final String cvsTagName = "$Name$";

    /**
     * Static, so it is shared by every request to this servlet class; it makes _jspx_init run once
     * rather than per request.
     */
    private static boolean _jspx_inited = false;

    public final void _jspx_init() throws JspException {
    }

    /** Renders the error display page for the error id and message passed in the request.
     *  @param request Servlet request.
     *  @param response Servlet response.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

        JspFactory factory= null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Stack _jspx_pagestack = new Stack();

        try {
            // Double-checked under a lock on this instance so that concurrent first requests call
            // _jspx_init only once.
            if (!_jspx_inited) {
                synchronized (this) {
                    if (!_jspx_inited) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            factory = JspFactory.getDefaultFactory();
            ((ServletResponse) response).setContentType("text/html;charset=ISO-8859-1");
            // The arguments are: no error page URL, a session is required, an 8192-byte output
            // buffer, and auto-flush on; the buffer is what lets out.clear() discard output before
            // a forward.
            pageContext = factory.getPageContext(
                this, request, response, 
                "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
 out.write("<!-- \n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n\n");
 out.write("\n");
 out.write("\n");
 out.write("\n");
 out.write("\n\n");
 out.write("\n\n");
 out.write("\n");
 out.write("\n\n");
 out.write("\n");
 out.write("\n\n\n\n");
 out.write("\n");
 out.write("\n");
 out.write("\n");
 out.write("\n");
 out.write("\n");
 out.write("\n");
 out.write("\n");
 out.write("\n");
 out.write("\n");
 // These headers stop browsers and proxies from caching the page, so each error shows a fresh
 // message.
 response.setHeader("Pragma", "no-cache");
                response.setHeader("Expires", "-1");
                response.setHeader("Cache-Control", "no-cache");

 out.write("\n\n");
 out.write("\n\n");
 ((ServletResponse) response).setContentType(new StringBuffer().append("text/html; charset=").append(common.util.Const.CHARSET_VALUE).toString());
 out.write("\n");
// Get AustinContext object from the session. If null then
// a new AustinContext object is instantiated with its default constructor.
  common.context.AustinContext ctx = null;
 // Locking the session stops two concurrent requests in the same session from each creating and
 // storing their own context.
 synchronized (session) {
  ctx = (common.context.AustinContext)  pageContext.getAttribute( "ctx", PageContext.SESSION_SCOPE );
  if( ctx == null ) {
    try { 
      ctx = (common.context.AustinContext) java.beans.Beans.instantiate(
	this.getClass().getClassLoader(), "common.context.AustinContext");
    } 
    catch (ClassNotFoundException exc) {
      throw new InstantiationException(exc.getMessage());
    }
    catch (Exception exc) {
      throw new ServletException(
	" Cannot create bean of class "+ "common.context.AustinContext", exc);
    }
    // Storing the new bean in session scope lets later requests in this session reuse it instead
    // of instantiating a new one.
    pageContext.setAttribute( "ctx", ctx, PageContext.SESSION_SCOPE );
  }
}
 out.write("\n");

// Every later parameter read, the request URI and the query string are taken through this wrapper
// rather than the raw request.
FuzaoRequest fuzaoRequest = new FuzaoRequest( request );

            // Trigo domain login stuff
            String trigoLogin = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"),null);
            // When trigo_login is present, the context is initialised from this request before the
            // validity check, so that check sees the result.
            if (null != trigoLogin) {
              // getting response from Trigo server so need to initialize the context
              ctx.initializeContextFromRequest(fuzaoRequest);
            }

            if( !((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid() )
            {   
                // We are not valid, so don't extract request parameters further and
                //  go directly to the enter_login.jsp page

                // prepare the JSPForward, only for pages that require secure_invoker validation
                String loginReturnUrl = null;
                // loginReturnUrl stays null unless this page is the secure-invoker page or
                // trigo_login was sent; a null value means no return target is stored.
                if( subMenu != ResourceList.PAGE_OBJ_SECURE_INVOKER && null == trigoLogin )
                {
                    // No forward should be handled in this case.
                }
                else
                {             
                    // return to the current request after login
                    loginReturnUrl = new StringBuffer().append(fuzaoRequest.getRequestURI()).append("?").
                        append(fuzaoRequest.getQueryString()).toString();
                }

                //return url to jspForwardURL GUIContext object 
                ctx.getGUIContext().setJSPForwardURL(loginReturnUrl);

 out.write("\n");
 // Buffered output is discarded because a forward needs an uncommitted response; the 8192-byte
 // buffer still holds everything written so far.
 out.clear();
pageContext.forward(new StringBuffer().append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)).append("").toString());
    // forward to enter_login.jsp
                return;
            } else {      // The user is valid...
                try {
                    // Registration is undone by unregisterThread in the finally block below, after
                    // the database cleanup.
                    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
                    // The timer is reset and started here, and the matching end call with the same
                    // "Page::" label is in the finally block.
                    ctx.getPerfLog().reset();
                    ctx.getPerfLog().begin(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString());
                    // Access is denied only when the page is none of the exempt pages and the
                    // security context lacks the action id built from the page id plus "__view";
                    // for a page id X the checked name is "X__view".
                    boolean accessDenied = ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
                                            (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)  &&
                                            (!((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(new StringBuffer().append(ctx.getPageId(subMenu)).append("__view").toString()))) &&
                                            ((subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) && 
                                             (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
                                             (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
                                             subMenu != ResourceList.PAGE_OBJ_SIGN_OUT));
                    // A page flagged for Austin only is blocked when the context is not Austin.
                    boolean austinOnlyBlocked = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

                    if ( accessDenied || austinOnlyBlocked ) {
                              // A page id starting with "HELP_" gives index 0, so help pages never
                              // invalidate the context. Otherwise the context is marked invalid,
                              // but rendering of this page goes on.
                              if ( ctx.getPageId(subMenu).indexOf("HELP_") != 0 )
                                ctx.setValid( false );
                    }
                    ctx.getGUIContext().setCurrentSubMenu(subMenu);
                    ctx.getCompanyId() ;

 out.write("\n\n");
 out.write("\n");
 out.write("\n <!--i18n_begin by jdoe, 2004-07-17 -->\n ");
 out.write("\n <script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\n <!--i18n_end                            -->\n");

 // The id feeds the help link anchor and the message is the popup text; both are escaped before
 // output.
 String errorId = StringUtils.checkString(fuzaoRequest.getParameter("austin_error_id"));
 String errorMsg = StringUtils.checkString(fuzaoRequest.getParameter("austin_error_msg"));

 out.write("\n\n<html>\n<head>\n<title>");
out.print(Tools.displayTitle(ctx, subMenu));
 out.write("</title>\n");
out.print(UtilBean.getHeadFont());
 out.write("\n<script src=\"/js/tools.js\"></script>\n");
out.print(ctx.getGUIContext().getLook().getStyleSheet());
 out.write("\n");
out.print(UtilBean.getAppFont(ctx));
 out.write("\n</head>\n<body bgcolor=\"#A2A59C\" onBlur=\"self.focus();\" leftmargin=0 topmargin=0 rightmargin=0 marginwidth=0 marginheight=0 bottommargin=0>\n\n<script language='JavaScript'>\n\nfunction Austin_RestoreImage()\n  {\n  var i,x,a=document.Austin_sr; for(i=0;a&&i<a.length&&(x=a[i])&&x.oSrc;i++) x.src=x.oSrc;\n  }\n\nfunction Austin_findObj(n, d)\n  {\n  var p,i,x;  if(!d) d=document; if((p=n.indexOf('?'))>0&&parent.frames.length) {\n    d=parent.frames[n.substring(p+1)].document; n=n.substring(0,p);}\n  if(!(x=d[n])&&d.all) x=d.all[n]; for (i=0;!x&&i<d.forms.length;i++) x=d.forms[i][n];\n  for(i=0;!x&&d.layers&&i<d.layers.length;i++) x=Austin_findObj(n,d.layers[i].document);\n  if(!x && document.getElementById) x=document.getElementById(n); return x;\n  }\n\nfunction Austin_swapImage()\n  {\n  var i,j=0,x,a=Austin_swapImage.arguments; document.Austin_sr=new Array; for(i=0;i<(a.length-2);i+=3)\n  if ((x=Austin_findObj(a[i]))!=null){document.Austin_sr[j++]=x; if(!x.oSrc) x.oSrc=x.src; x.src=a[i+2];}\n  }\n\n</script>\n\n<table width=\"396\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" bgcolor=\"a2a59c\" background=\"/images/newlook/error_display_back.gif\">\n  <tr>\n    <td><img src=\"/images/newlook/error_display_top.gif\" width=\"396\" height=\"99\"></td>\n  </tr>\n  <tr>\n    <td height=\"101\">\n      <table width=\"396\" height=\"101\" border=\"0\" cellspacing=\"0\" cellpadding=\"10\">\n        <tr>\n          <td align='center'><b>\n\n");
// Escaping makes markup characters in the message display as text; for example "<b>" is printed as
// "&lt;b&gt;".
out.println(escapeHtml(errorMsg));
 out.write("\n\n          </b></td>\n        </tr>\n        <tr>\n          <td>&nbsp;</td>\n        </tr>\n      </table>\n    </td>\n  </tr>\n\n  <tr>\n    <td>\n      <table width=\"396\" height=\"100\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n        <tr>\n          <td width=99><img src=\"/images/newlook/error_display_bottom_filler.gif\" width=\"99\" height=\"100\"></td>\n          <td width=99>\n              <a href='#' onMouseUp=Austin_RestoreImage() onMouseOut=Austin_RestoreImage() onMouseOver=Austin_swapImage('exit','','/images/newlook/error_display_exit_over.gif',1) onMouseDown=Austin_swapImage('exit','','/images/newlook/error_display_exit_down.gif',1) onCLick='window.close();'>\n              <img src=\"/images/newlook/error_display_exit_up.gif\" width=\"99\" height=\"100\" border='0' name='exit'></a></td>\n          <td width=99>\n              <a href='\n\n");
// The help link points at the system error reference page, with the escaped error id as the
// anchor; for example id 42 gives "...#42".
out.println(new StringBuffer().append(Tools.getURL(ctx, ResourceList.HELP_SYSTEM_ERROR_REFERENCE)).append("#").append(escapeHtml(errorId)).toString());
 out.write("\n\n              ' style='cursor:help' target='help_window' onMouseUp=Austin_RestoreImage() onMouseOut=Austin_RestoreImage() onMouseOver=Austin_swapImage('help','','/images/newlook/error_display_help_over.gif',1) onMouseDown=Austin_swapImage('help','','/images/newlook/error_display_help_down.gif',1) onCLick='window.close();'>\n              <img src=\"/images/newlook/error_display_help_up.gif\" width=\"99\" height=\"100\" border='0' name='help'></a></td>\n          <td width=99><img src=\"/images/newlook/error_display_bottom_filler.gif\" width=\"99\" height=\"100\"></td>\n        </tr>\n      </table>\n    </td>\n  </tr>\n</table>\n\n\n</body>\n");
 out.write("\n");
 out.write("\n");
 out.write("\n");
 out.write("\n");
 out.write("\n");
 out.write("\n");
 out.write("\n");
 out.write("\n\n");
 out.write("\n");

                } catch( Throwable error ) {
                    // This default output is a script that sends the top-level window to the
                    // static error page. It is replaced below only when stack traces are allowed.
                    String trigoLoginError = new StringBuffer().append("<script language=\"JavaScript\">\n").
                        append("top.document.location.href = \"").append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)).
                        append("\"\n").append("</script>\n").toString();

                    // SHOW ERROR HANDLING
                    try {
                        // Only throwables that are not AustinException are logged here.
                        if( !(error instanceof common.error.AustinException) ) {
                            common.logger.Logger logger = common.logger.Logger.getLogger( "jsp.footer" );
                            logger.error( "Not an AustinException", error );
                        }
                        
                        // Stack traces are shown only when the exception_visible setting is
                        // exactly "true" and the context is Austin. A missing setting falls back
                        // to "", which keeps the redirect script.
                        if( "true".equals( Configuration.getValue("exception_visible", "")) && ctx.isAustin() ) {
                            java.io.CharArrayWriter caw = new java.io.CharArrayWriter( 1000 );
                            java.io.PrintWriter printWriter = new java.io.PrintWriter( caw );
                            // The trace is captured into an in-memory writer, which starts at 1000
                            // chars and grows, and is then passed to UtilBean.showError for
                            // display.
                            error.printStackTrace( printWriter );
                            
                            trigoLoginError = UtilBean.showError(ctx,caw.toString());
                            
                            printWriter.close();
                        }
                        
                    } catch( Throwable error2 ) {
                    } finally {
                        // Errors raised while building the error output are swallowed, but
                        // whichever output text is current at that point is still printed.
                        out.println(trigoLoginError);
                    }

                } finally {
                    try {
                        // Cleanup runs first. The timer is ended and the log dumped inside a
                        // transaction that is then committed; any failure rolls the transaction
                        // back and is logged.
                        ctx.getDBContext().cleanUp();
                        ctx.getPerfLog().end(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString());
                        ctx.getDBContext().useTransaction();
                        ctx.getPerfLog().dump();
                        ctx.getDBContext().commit();
                    } catch (Throwable nab) {
                        ctx.getDBContext().rollback();
                        nab.printStackTrace();
                        common.logger.Logger logger = common.logger.Logger.getLogger( "jsp.footer" );
                        logger.error("Performance: rollback", nab);
                    } finally {
                        // Releasing thread resources.
                        ctx.getDBContext().cleanUp();
                    }
                    // The thread is unregistered only after the database context has been cleaned
                    // up in the nested finally.
                    FuzaoThread.unregisterThread();
                }
            }

// control forwarding
//
if( null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {

    StringBuffer buffer = new StringBuffer("");

    // The stored parameters become the query string. The first entry gets "?" and the rest "&", so
    // {a=1, b=2} gives "?a=1&b=2" in HashMap iteration order, with keys and values unencoded.
    HashMap hashMap = ctx.getGUIContext().getJSPForwardParams();

    // if there are parameters passed into the url, append them as a query string
    if (null != hashMap && hashMap.size() > 0) {
      int i=0;

      Set entrySet = hashMap.entrySet();

        for (Iterator iterator=entrySet.iterator(); iterator.hasNext(); ) {
          Map.Entry mapEntry1 = (Map.Entry)iterator.next();
          String key = (String) mapEntry1.getKey();
          String value = (String) mapEntry1.getValue();

          if (0 == i) {
              buffer.append(new StringBuffer().append("?").append(key).append("=").append(value).append("").toString());
          } else {
              buffer.append(new StringBuffer().append("&").append(key).append("=").append(value).append("").toString());
          }
          i=i+1;
        }
    }
    
    // The query string is encoded as UTF-8 bytes and read back as ISO-8859-1, giving one char per
    // byte; "é" (two UTF-8 bytes) becomes two chars.
    byte[] charArray = buffer.toString().getBytes("UTF-8");
    String temp = new String(charArray, "ISO8859-1");
    String url = new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL()).append(temp).toString();

    // The forward URL is cleared before forwarding so it is not followed again on a later request
    // in this session.
    ctx.getGUIContext().setJSPForwardURL(null);
 out.clear();
pageContext.forward(url);
} else {
 out.write("\n");
 out.write("\n");
 out.write("\n</html>\n");
}

        } catch (Throwable t) {
            // Buffered output is dropped so the page-exception handling starts from an empty body.
            if (out != null && out.getBufferSize() != 0) {
                out.clearBuffer();
            }
            if (pageContext != null) {
                pageContext.handlePageException(t);
            }

        } finally {
            // Any tag handlers still on the stack are released before the page context is returned
            // to the factory.
            while (!_jspx_pagestack.empty()) {
                     ((Tag)_jspx_pagestack.pop()).release();
            }

            // The factory is non-null only once getDefaultFactory has run, so a failure before
            // that skips the release.
            if (factory != null ) {
                factory.releasePageContext(pageContext);
            }
        }
    }

    /** Escapes HTML special characters so request values can be written into the page. */
    private static String escapeHtml(String value) {
        // A null value yields null rather than an empty string.
        if (value == null) {
            return null;
        }
        // The buffer is sized to the input length and grows when entities are added. For example
        // "a<b" (3 chars) becomes "a&lt;b" (6 chars).
        StringBuffer escaped = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Each of the five markup-sensitive characters becomes an entity; for example 'x"y'
            // becomes "x&quot;y" and "it's" becomes "it&#39;s".
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&#39;"); break;
                // All other characters, including non-ASCII ones, are copied unchanged.
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
