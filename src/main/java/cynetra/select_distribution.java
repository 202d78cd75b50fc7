/*
 * Renders a popup page that lists the current company's distribution groups and single
 * distributions as checkboxes, and sends the selected ids and names back to the opening window
 * through client-side script. Each request loads or creates the session's AustinContext,
 * optionally fills it from a login request, and forwards to the login page when the security
 * context is not valid. Otherwise it registers the thread, starts a performance log, checks view
 * rights, writes the HTML, and on any error prints either a redirect script or a stack trace. A
 * finally block always ends and commits the performance log and cleans up the database context. If
 * rendering left a forward URL on the GUI context, the page forwards there with its stored
 * parameters instead of closing the HTML.
 */
package cynetra;

import com.ibm.ccd.connectivity.common.Distribution;
import com.ibm.ccd.connectivity.common.DistributionGroup;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.LocModeEnum;
import common.error.AustinException;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.security.interfaces.IUserData;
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

/**
 * The page has one entry point, _jspService; static fields below are shared by every request this
 * servlet serves.
 */
public class select_distribution extends
		HttpJspBase {


	/**
	 * Page key for this page; it selects the page URL, page id, access right, restricted-page flag
	 * and current submenu used throughout the request.
	 */
	static int subMenu = ResourceList.PAGE_OBJ_SELECT_DISTRIBUTION;
	static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/content/jsp/select_distribution.jsp#1 $";
	static final String cvsTagName = "$Name$";


  public select_distribution( ) {
  }

  /**
   * Static flag read under double-checked locking in _jspService so _jspx_init runs before the
   * first request proceeds.
   */
  private static boolean _jspx_inited = false;

  /**
   * Escapes the five characters that can end an attribute or start a tag, so a name like "A&B's"
   * becomes "A&amp;B&#39;s" inside the single-quoted checkbox value and the label. Null gives an
   * empty string.
   */
  private static String escapeHtml(Object value) {
    if (value == null) return "";
    String s = value.toString();
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public final void _jspx_init() throws JspException {
  }


  public void _jspService(HttpServletRequest request, HttpServletResponse  response)
  throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;

    Stack _jspx_tagStack = new Stack();

	try {
		if (!_jspx_inited) {
        synchronized(this) {
    	  if (!_jspx_inited) {
		  _jspx_init();
		  _jspx_inited = true;
        }
        }
		}
        _jspxFactory = JspFactory.getDefaultFactory();

		response.setContentType("text/html;charset=" + "ISO-8859-1");
		// Buffered page context (8192 bytes, auto-flush) with a session; the buffer lets
		// out.clear() drop already written output before each forward.
		pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
		application = pageContext.getServletContext();
		config = pageContext.getServletConfig();
		session = pageContext.getSession();
		out = pageContext.getOut();
		_jspx_out = out;
      out.write("<!--\n-- Examplesoft Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Examplesoft Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Examplesoft Inc.\n-->\n\n");
      out.write("\n");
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

    // These three headers keep the browser from caching the list, so each popup shows current
    // distributions.
    response.setHeader("Pragma","no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
 // Replaces the ISO-8859-1 content type set earlier with the configured charset.
 response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 
      out.write("\n");
 AustinContext ctx = null; 

	 // Locking the session stops two concurrent requests in one session from each creating and
	 // storing a separate context.
	 synchronized (session) {
      ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
      if (ctx == null){
		try {
			ctx = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
		}
		catch (ClassNotFoundException exc) {
			// Both bean creation failures leave through the outer catch, which passes them to
			// handlePageException.
			throw new InstantiationException(exc.getMessage());
		}
		catch (Exception exc) {
			throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext" + "", exc);
		}
        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
      }
	 }

      out.write("\n");

	FuzaoRequest fRequest = new FuzaoRequest(request);
	String trigoLoginParam = StringUtils.checkString(fRequest.getParameter("trigo_login"),null);

	// on a login request the context is initialized from the request data
	if(null != trigoLoginParam) {
		// A non-null trigo_login parameter marks a login request, and only then is the context
		// filled from request data.
		ctx.initializeContextFromRequest(fRequest);
	}

	if (!ctx.getSecurityContext().isValid()) {
		// store the URL, so we can return after successful login
		String forwardURL = subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigoLoginParam ?
							( fRequest.getRequestURI() + "?" + fRequest.getQueryString() ) : null;
		ctx.getGUIContext().setJSPForwardURL(forwardURL);
      out.write("\n");
 // Buffered output is discarded first, because a forward needs an uncommitted response.
 out.clear(); pageContext.forward((Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN)) + "");
	}
	else
{// pageprofiler

	try {
	  // Paired with FuzaoThread.unregisterThread at the end of the page's finally block.
	  FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

	  ctx.getPerfLog().reset();
	  // The same "Page::" key is passed to end() in the finally block, so begin and end bracket
	  // the whole page.
	  ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

	  // check access rights
	  boolean noRight = false;
      // do not check right for NO_PRIVILEGE, SIGN_OUT, EFF_COMPANY, RENDERER and WORKFLOW_STEP
      if  (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
      	subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
      	subMenu != ResourceList.PAGE_OBJ_RENDERER &&
      	subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
    	subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) {

      	// The right checked is the page id with "__view" appended; a page id of X asks for the
      	// action X__view.
      	int isAccessAllowed = ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view");
		if(!(ctx.getSecurityContext().hasAccess(isAccessAllowed)) )
			noRight = true;
      }

	  boolean isAustinOnly = ctx.getPageAustinOnlyFlag(subMenu);
	  // && binds tighter than ||, so the test is noRight or (restricted page and non-Austin user),
	  // and it applies only when the page id does not start with "HELP_". It marks the context
	  // invalid but does not stop rendering here.
	  if ((noRight || isAustinOnly && !ctx.isAustin()) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
		// Help pages can be all accessed even those are restricted
		ctx.setValid(false);
      }

      ctx.getGUIContext().setCurrentSubMenu(subMenu);

	  ctx.getCompanyId();

      out.write("\n\n");
      out.write("\n");
      out.write("\n<!--i18n_begin by jdoe, 2004-07-17 -->\n");
      out.write("\n <script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\n<!--i18n_end                            -->\n<html>\n<head>\n<title>Northwind</title>\n");
      out.print(UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n");
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n");
      out.print(UtilBean.getAppFont(ctx));
      out.write("\n</head>\n<body bgcolor=\"");
      out.print(ctx.getGUIContext().getLook().getMainCellBackGround());
      out.write("\">");
      // check_list_dist_form splits each checked cb_dist value at its first '|' into id and name.
      // Values "G5|East" and "7|Mail" give ids "G5,7" and names "'East','Mail'". A checked master
      // box replaces the names with the localized "all" text but keeps the ids. Returning false
      // stops the form from posting to the server.
      out.write("\n<script language='JavaScript'>\n\nfunction isHere() {\n    if (opener == null || opener.closed)\n        return false;\n    return true;\n}\n\nfunction check_list_dist_form() {\n    var f = document.list_dist_form;\n    var res_ids = \"\";\n    var res_names = \"\";\n    var first = true;\n\n    var lst = f.elements;\n    for (var i=0; i<lst.length; i++) {\n        if ((lst[i].name == 'cb_dist') && (lst[i].checked)) {\n            var both = lst[i].value;\n            var posPipe = both.indexOf('|');\n            var id = both.substring(0, posPipe);\n            var name = both.substring(posPipe+1, both.length);\n            if (!first) {\n                res_ids += \",\";\n                res_names += \",\";\n            }\n            res_ids += \"\" + id + \"\";\n            res_names += \"'\" + name + \"'\";\n            first = false;\n        }\n    }\n    if (f.cb_dist_master.checked)\n        res_names = '");
      out.print(  ctx.getMessage(ResourceList.GENERAL_INFO_ALL).toString() 
);
      // returnToParent alerts with a localized message when the opener window is gone, and
      // otherwise passes the results to opener.postRes.
      out.write("';\n    returnToParent(res_ids, res_names);\n    return false;\n}\n\nfunction returnToParent(res_ids, res_names) {\n    if (!isHere())\n        alert(\"");
      out.print(  ctx.getMessage(ResourceList.SEARCH_ERROR_SOURCE_WINDOW_CLOSED).toString() 
);
      // checkAll copies the master checkbox state onto every cb_dist box.
      out.write("\");\n    else\n        opener.postRes(res_ids, res_names);\n}\n\nfunction checkAll() {\n    var f = document.list_dist_form;\n    var u = f.elements;\n    for (var i=0; i<u.length; i++) {\n        if (u[i].name == 'cb_dist')\n            u[i].checked = f.cb_dist_master.checked;\n    }\n}\n\n</script>\n\n<form method=post name=list_dist_form onsubmit='return check_list_dist_form()'>\n");
      out.print(ctx.getGUIContext().getLook().startParagraph(subMenu, ctx.getMessage(ResourceList.SEARCH_INFO_SELECT_DISTRIBUTION).toString(), -1));
      out.write("\n<input type=checkbox name=cb_dist_master onclick='checkAll()'>");
      out.print( ctx.getMessage(ResourceList.SEARCH_INFO_ALL).toString() );
      out.write("<br><br>\n\n    ");

    // Groups are listed first, and their values are prefixed with "G" so group ids and
    // distribution ids can share one comma-separated list. A null array writes nothing.
    DistributionGroup[] groups = DistributionGroup.getByCompany(ctx);
    if (groups != null) {
        for (int i = 0; i < groups.length; i++) {
            DistributionGroup group = groups[i];
            out.println("<input type=checkbox name=cb_dist value='G" +
                group.getDistributionGroupId() + "|" +
                escapeHtml(group.getDistributionGroupName()) + "'>" +
                "<img src='/images/newlook/distribution_group_icon.gif' border=0 align=center>" +
                "<b>" + escapeHtml(group.getDistributionGroupName()) + "</b><br>");
        }
    }

    // Distributions are looked up by the effective company id, which requires the security context
    // to implement IUserData.
    Distribution[] lst2 = Distribution.getByCompany(ctx,
        ((IUserData)ctx.getSecurityContext()).getEffCmpId());
    if (lst2 != null) {
        for (int i = 0; i < lst2.length; i++) {
            Distribution dist = lst2[i];
            // Distributions whose type equals the incoming-FTP enum's db value are left out of the
            // list.
            if (dist.getDistributionType().equals(((common.enum_.Enum) LocModeEnum.INCOMING_FTP_ENUM).db)) 
                continue;
            out.println("<input type=checkbox name=cb_dist value='" +
                dist.getDistributionId() + "|" +
                escapeHtml(dist.getDistributionName()) + "'>" +
                "<img src='/images/newlook/distribution_single_icon.gif' border=0 align=center> " +
                escapeHtml(dist.getDistributionName()) + "<br>");
        }
    }

      out.write("\n\n<br>\n");
      // The button submits list_dist_form, whose onsubmit handler returns the selection to the
      // opener instead of posting.
      out.print(UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), "list_dist_form", true,null));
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
 } 
  catch(Throwable t) { 
                      // redirect to the static error page, or show the stack trace when enabled
                      String errorOutput = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n</script>\n";

                      try {
						if(!(t instanceof AustinException))
						{
							// Only errors that are not AustinException are logged here.
							Logger.getLogger("jsp.footer").error("Not an AustinException",t);
						}

                        String propValue = Configuration.getValue("exception_visible","");

                        // A stack trace replaces the redirect only when the exception_visible
                        // setting is exactly "true" and ctx.isAustin() is true.
                        if( "true".equals(propValue) && ctx.isAustin() ) {
                            CharArrayWriter my = new CharArrayWriter(1000);
                            PrintWriter out1 = new PrintWriter(my);
                            t.printStackTrace(out1);
                            String errorText = my.toString();

                            errorOutput = UtilBean.showError(ctx, errorText);
                            out1.close();
                        }
                      }
                      catch (Throwable nt ) {} finally {
                          out.println(errorOutput);
                      }
                  }
                  finally  { 
  					try {
  					  // The performance log is ended and dumped inside a transaction that is then
  					  // committed. Any failure rolls it back and is logged, and cleanUp runs in
  					  // every case.
  					  ctx.getDBContext().cleanUp();
					  ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                      ctx.getDBContext().useTransaction();
                      ctx.getPerfLog().dump();
					  ctx.getDBContext().commit();
					}
					catch(Throwable nt ) {
                      ctx.getDBContext().rollback();
                      nt.printStackTrace();
       				  Logger.getLogger("jsp.footer").error("Performance: rollback",nt);
					}
					finally {
						ctx.getDBContext().cleanUp();
					}

					FuzaoThread.unregisterThread();
				} // pageprofiler 

        // A forward URL set during rendering takes the place of the closing HTML.
        if(null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
            String forwardStatment;

            StringBuffer buf = new StringBuffer("");
            HashMap params = ctx.getGUIContext().getJSPForwardParams();
            if(null != params && params.size() > 0) {
				int index = 0;
				Iterator entryIterator = params.entrySet().iterator();

				while(entryIterator.hasNext()) {
					Map.Entry entry = (Map.Entry)entryIterator.next();
					String key = (String)entry.getKey();
					String value = (String)entry.getValue();

					if(index == 0) {
						// The first parameter starts the query with '?' and later ones use '&'. A
						// map {a=1, b=2} gives "?a=1&b=2" in HashMap iteration order.
						buf.append("?" + key + "=" + value + "");
					} else {
						buf.append("&" + key + "=" + value + "");
					}
					index++;
				}
			}
            // The query's UTF-8 bytes are reread as ISO8859-1 so that each byte becomes one
            // character; "é" becomes the two characters "Ã©". The URL is then cleared so a later
            // request does not forward again.
            forwardStatment = ctx.getGUIContext().getJSPForwardURL() + (new String(buf.toString().getBytes("UTF-8"),"ISO8859-1"));
			ctx.getGUIContext().setJSPForwardURL(null);
 out.clear(); pageContext.forward(forwardStatment + ""); 
		} else { // only render html if no forward is set (even in error cases)
      out.write("\n");
      out.write("\n");
      out.write("\n</html>\n");
 } 
} 
    } catch (Throwable t) {
      // For errors outside the page's own handler, buffered output is dropped before
      // handlePageException runs.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Tag handlers and the page context are released whether or not the request failed.
      while (!_jspx_tagStack.empty())
        ((Tag)_jspx_tagStack.pop()).release();
      if (_jspxFactory != null)
        _jspxFactory.releasePageContext(pageContext);
    }
  }
}
