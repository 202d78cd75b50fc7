/*
 * Serves a popup page where the user ticks one or more of four diff types and sends the choice
 * back to the window that opened it. Each request first gets or creates the AustinContext kept in
 * the session. It can initialise that context from a trigo_login parameter, and it forwards to the
 * login page when the security context is invalid. After a view-privilege check it writes the HTML
 * form and its script, and any failure becomes a script redirect to the static error page. A
 * finally block always cleans up the database context and writes the performance log, and a
 * forward URL stored in the context is then followed with its parameters added as a query string.
 */
package cynetra;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.DiffTypeEnum;
import common.error.AustinException;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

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

import org.apache.jasper.runtime.JspException;

public class select_diff_type extends HttpJspBase {

/**
 * Identifies this page to the context: it gives the page URL for the performance log, the page id
 * whose "<id>__view" action is checked for privilege, the login-redirect decision and the current
 * submenu.
 */
static int subMenu                      = ResourceList.PAGE_OBJ_SELECT_DIFF_TYPE;

static final String cvsHeader  = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/content/jsp/select_diff_type.jsp#1 $";
static final String cvsTagName = "$Name$";

// Checkbox for one diff type; its value is "<db value>|<localized label>"
public String createCb(AustinContext ctx, int iValue) {
    // The page script splits this value at the first '|' into an id and a name, so the db value
    // must come first; the label is also printed after the tag as the visible text.
    return "<input type=checkbox name=cb_diff_type value='"
            + ((common.enum_.Enum)DiffTypeEnum.getEnumFromIntValue(iValue)).db
            + "|"
            + ((common.enum_.Enum)DiffTypeEnum.getEnumFromIntValue(iValue)).toString(ctx)
            + "'>"
            + ((common.enum_.Enum)DiffTypeEnum.getEnumFromIntValue(iValue)).toString(ctx);
}

    /**
     * Static, so initialisation runs once per class rather than once per instance; read through
     * the double check below.
     */
    private static boolean _jspx_inited = false;
    public final void _jspx_init() throws JspException {
    }
    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        ServletContext application = null;
        ServletConfig config = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;

        Stack _jsp_inc = new Stack();

        try {
            // The unsynchronized test skips the lock on most requests, and the second test inside
            // the lock stops two threads from both running _jspx_init.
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
            // Requests a session (true), an 8192-character buffer and autoflush; the buffer lets
            // out.clear() drop the written header text before the forwards below.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;
            out.write("<!--\n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Acme Corp.\n-->\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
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
            
           // Three no-cache headers keep the popup from being served from a cache, so it reflects
           // the current context.
           response.setHeader("Pragma", "no-cache");
           response.setHeader("Expires", "-1");
           response.setHeader("Cache-Control", "no-cache");
            
            out.write("\n\n");
            out.write("\n\n");
            // Replaces the ISO-8859-1 type set above; under the servlet API this only works while
            // the response is not yet committed.
            response.setContentType("text/html; charset="+Const.CHARSET_VALUE);
            out.write("\n");

	FuzaoRequest fuzaoRequest;
	String trigoLogin;
    // Automatically created control
    AustinContext ctx = null;
    // Locking on the session keeps two concurrent requests of one session from each creating and
    // storing a separate context.
    synchronized (session) {
        ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null) {
            try {
                ctx = (AustinContext)Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
            } catch (ClassNotFoundException exc) {
                throw new InstantiationException(exc.getMessage());
            } catch (Exception exc) {
                throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
            }
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
    }

            out.write("\n");

fuzaoRequest = new FuzaoRequest(request);

trigoLogin= StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"),null);

// A non-null trigo_login makes the context initialise itself from this request before the security
// check, so such a request can carry its own login.
if(null != trigoLogin)
{
ctx.initializeContextFromRequest(fuzaoRequest);
}


if ( !ctx.getSecurityContext().isValid() ) {
	String returnTo;

	// subMenu is this page's constant, so returnTo gets "URI?query" only when trigo_login was
	// given; the login page can then return here through the stored forward URL.
	if ( (ResourceList.PAGE_OBJ_SECURE_INVOKER != subMenu) && (null == trigoLogin) ) {
		returnTo = null;
	} else {
		returnTo = fuzaoRequest.getRequestURI() + "?" + fuzaoRequest.getQueryString();
	}
		
	ctx.getGUIContext().setJSPForwardURL(returnTo);
	
            out.write("\n");

	// Discards the buffered output so the forward to the login page can go ahead; the return stops
	// the rest of the page.
	out.clear();
    pageContext.forward(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN) +"");
	return;
}

              try {
                  // Registration and the performance-log begin are paired with unregisterThread
                  // and end/dump in the finally block below.
                  FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
                  ctx.getPerfLog().reset();
                  ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));

                   // True only when the context denies the view action for this page and the page
                   // is not one of the exempt pages listed.
                   boolean noPrivilege = 
                    (
                      subMenu           != ResourceList.PAGE_OBJ_NO_PRIVILEGE
                      && subMenu        != ResourceList.PAGE_OBJ_SIGN_OUT
                      && !ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
                      && subMenu           != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                      && subMenu           != ResourceList.PAGE_OBJ_RENDERER
                      && subMenu        != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                      && subMenu        != ResourceList.PAGE_OBJ_SIGN_OUT
                    );
                   // Marks the context invalid when privilege is missing or the page is flagged
                   // Austin-only for a non-Austin user; pages whose id starts with "HELP_" are
                   // never invalidated here.
                   if (
                        (noPrivilege || (  true 
                         && ctx.getPageAustinOnlyFlag(subMenu) 
                         && !ctx.isAustin())
                        ) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0) )
                    {
                        ctx.setValid(false);
                    }
                    ctx.getGUIContext().setCurrentSubMenu(subMenu);
                  ctx.getCompanyId();
            out.write("\n\n");
            out.write("\n");
            out.write("\n <!--i18n_begin by jsmith, 2004-07-17 -->\n ");
            out.write("\n <script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\n <!--i18n_end                            -->\n");
            out.write("\n\n<html>\n<head>\n<title>Trigo</title>\n");
            out.print(UtilBean.getHeadFont());
            out.write("\n");
            out.write("\n<script src=\"/js/tools.js\"></script>\n");
            out.print(ctx.getGUIContext().getLook().getStyleSheet());
            out.write("\n");
            out.print(UtilBean.getAppFont(ctx));
            out.write("\n</head>\n<body bgcolor=\"");
            out.print(ctx.getGUIContext().getLook().getMainCellBackGround());
            // check_list_diff_type_form appends the id of each ticked box directly and joins the
            // names with ", ". With none ticked it shows an error, and with every box ticked it
            // sends "All" and the localized all-label. It always returns false, so the form is
            // never posted; the result goes to opener.postRes.
            out.write("\">\n\n<script language='JavaScript'>\n\nfunction isHere() {\n    if (opener == null || opener.closed)\n        return false;\n    return true;\n}\n\nfunction check_list_diff_type_form() {\n    var f = document.list_diff_type_form;\n    var cb = f.cb_diff_type;\n    var res_ids = \"\";\n    var res_names = \"\";\n    var first = true;\n    var all = true;\n    for (var i=0; i<cb.length; i++) {\n        if (cb[i].checked) {\n            var both = cb[i].value;\n            var diff_typesPipe = both.indexOf('|');\n            var id = both.substring(0, diff_typesPipe);\n            var name = both.substring(diff_typesPipe+1, both.length);\n            if (!first) {\n                res_names += \", \";\n            }\n            res_ids += id;\n            res_names += \"\" + name + \"\";\n            first = false;\n        }\n        else\n            all = false;\n    }\n    if (res_ids == \"\")\n        showError(\"");
            out.print(ctx.getMessage(ResourceList.SEARCH_ERROR_SELECT_ONE_DISPLAY_OPTION).toString());
            out.write("\");\n    else {\n        if (all) {\n            res_ids = \"All\";\n            res_names = \"");
            out.print(ctx.getMessage(ResourceList.SEARCH_INFO_ALL).toString());
            out.write("\";\n        }\n        returnToParent(res_ids, res_names);\n    }\n    return false;\n}\nfunction returnToParent(res_ids, res_names) {\n    if (!isHere())\n        alert(\"");
            out.print(ctx.getMessage(ResourceList.SEARCH_ERROR_SOURCE_WINDOW_CLOSED).toString());
            // checkAll copies the master checkbox state to every cb_diff_type box.
            out.write("\");\n    else\n        opener.postRes(res_ids, res_names);\n}\n\nfunction checkAll() {\n    var f = document.list_diff_type_form;\n    var cb = f.cb_diff_type;\n    for (var i=0; i<cb.length; i++) {\n        cb[i].checked = f.cb_diff_type_master.checked;\n    }\n}\n</script>\n\n<form method=post name=list_diff_type_form onsubmit='return check_list_diff_type_form()'>\n");
            out.print(ctx.getGUIContext().getLook().startParagraph(subMenu, ctx.getMessage(ResourceList.SEARCH_INFO_SELECT_DISPLAY_OPTION).toString(), -1));
            out.write("\n<input type=checkbox name=cb_diff_type_master onclick='checkAll()'>");
            out.print(ctx.getMessage(ResourceList.SEARCH_INFO_ALL).toString());
            out.write("<br><br>\n");
            // One checkbox for each DiffTypeEnum int value 0 to 3; the script reads them as a
            // collection through cb.length, and a new diff type needs another createCb call here.
            out.print(createCb(ctx, 0));
            out.write("<br>\n");
            out.print(createCb(ctx, 1));
            out.write("<br>\n");
            out.print(createCb(ctx, 2));
            out.write("<br>\n");
            out.print(createCb(ctx, 3));
            out.write("<br>\n<br>\n");
            out.print(UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), "list_diff_type_form", true, null));
            out.write("\n");
            out.print(ctx.getGUIContext().getLook().endParagraph());
            out.write("\n</form>\n</body>\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n");

                  } catch( Throwable e ) {
                    // Any failure while building the page replaces the output with a script that
                    // sends the top window to the static error page.
                    String scriptFwdSkeleton =
                      "<script language=\"JavaScript\">\n"+
                      "top.document.location.href = \"" + Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR)+ "\"\n" +
                      "</script>\n";

                    String scriptFwdContent = scriptFwdSkeleton;

                    try {
                      // Only exceptions other than AustinException are logged here.
                      if (!( e instanceof AustinException )) {
                        Logger.getLogger("jsp.footer").error("Not an AustinException", e);
                      }
                    
                      // The stack trace is shown only when the configuration value
                      // "exception_visible" equals "true" and ctx.isAustin() holds.
                      if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
                        // exceptions configured visible: show the stack trace instead of redirecting
                        CharArrayWriter caw = new CharArrayWriter(1000);
                        PrintWriter pw = new PrintWriter(caw);
                        e.printStackTrace(pw);
                        scriptFwdContent = UtilBean.showError(ctx, caw.toString());
                        pw.close();
                      }
                    } catch (Throwable ee) {
                    } finally {
                      // Runs even if logging or formatting threw, so some error output is always
                      // printed.
                      out.println(scriptFwdContent);
                    }
                  } finally {
                      // release database resources and write the performance log
                      try {
                        // The database context is cleaned up first, and then a new transaction is
                        // used to dump and commit the performance log. On failure it rolls back
                        // and logs, and a final cleanUp runs either way.
                        ctx.getDBContext().cleanUp();
                        ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
                        ctx.getDBContext().useTransaction();
                        ctx.getPerfLog().dump();
                        ctx.getDBContext().commit();
                      } catch( Throwable rollback_exction ) {
                        ctx.getDBContext().rollback();
                        rollback_exction.printStackTrace();
                        Logger.getLogger("jsp.footer").error("Performance: rollback", rollback_exction);
                      } finally {
                        ctx.getDBContext().cleanUp();
                      }
                      // Pairs with registerJSP at the start of the page.
                      FuzaoThread.unregisterThread();
                    }

		// A forward URL stored in the context during the page is followed after cleanup, with its
		// parameters added as a query string.
		if ( (null != ctx) && (null != ctx.getGUIContext()) && (ctx.getGUIContext().isJSPForwardSet()))
		{
			StringBuffer buffer = new StringBuffer("");
			String forwardURL, attKey, attValue;
			HashMap hm=null;
			Set set=null;
			Iterator it=null;

			hm = ctx.getGUIContext().getJSPForwardParams();
			if ( (null != hm) && (hm.size() > 0) )
			{
				set = hm.entrySet();
				it = set.iterator();
				int index=0;
				Map.Entry me=null;
				while ( it.hasNext() )
				{
					me = (Map.Entry)it.next();
					attKey = (String)me.getKey();
					attValue = (String)me.getValue();
					// The first entry gets "?" and later ones "&", so {a=1, b=2} becomes
					// "?a=1&b=2" in HashMap iteration order; keys and values are appended as they
					// are.
					if (index==0)
					{
						buffer.append("?" + attKey + "=" + attValue + "");
					}
					else
					{
						buffer.append("&" + attKey + "=" + attValue + "");
					}
					index++;
				}
			}
			// The query text is turned into UTF-8 bytes and read back as ISO8859-1, so each byte
			// becomes one char; a two-byte character such as "é" becomes two chars.
			forwardURL = ctx.getGUIContext().getJSPForwardURL() + new String(buffer.toString().getBytes("UTF-8"), "ISO8859-1");
			// Cleared before forwarding so the next page using this context does not forward
			// again.
			ctx.getGUIContext().setJSPForwardURL(null);
			
			out.clear();
    		pageContext.forward(forwardURL);
    		return;
		}

            out.write("\n");
            out.write("\n");
            out.write("\n</html>\n");
            } catch (Throwable t) {
                // Restores the original writer, drops any buffered output and hands the error to
                // the page context's handler.
                out = _jspx_out;
                if (out != null && out.getBufferSize() != 0)
                    out.clearBuffer();
                if (pageContext != null) pageContext.handlePageException(t);
            } finally {
                // Releases any tags pushed during the request and returns the page context to the
                // factory, even after an error.
                while (!_jsp_inc.empty()) {
                    ((Tag)_jsp_inc.pop()).release();
                }
                if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
            }
        }
    }
