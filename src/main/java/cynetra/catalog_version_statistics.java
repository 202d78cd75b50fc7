/*
 * Renders an HTML page of statistics for one version of the catalog held in the session: first the
 * item count of that version, then one row per category tree with its item and category counts and
 * how many version items fall outside it. _jspService sets up the page context and gets or creates
 * the session-scoped AustinContext. It forwards to the login page when the security context is not
 * valid, and otherwise checks view permission and builds and writes a TableBean. Any error is
 * turned into a script that redirects to the static error page, or into a stack-trace view. A
 * finally block ends performance logging and commits it, and a pending forward URL set on the GUI
 * context is then followed.
 */
package cynetra;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.context.AustinContext;
import common.db.QueryExec;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.util.Checks;
import common.util.Configuration;
import common.util.FuzaoThread;
import common.util.SessionBeanBasket;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

public class catalog_version_statistics extends HttpJspBase {

  /**
   * Page resource id that drives the page URL, the page id used for the "__view" permission key,
   * the Austin-only flag and the highlighted submenu.
   */
  static int subMenu = common.locale.ResourceList.PAGE_OBJ_CATALOG_VERSION_STATISTICS;
  static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/content/jsp/catalog_version_statistics.jsp#1 $";
  static final String cvsTagName = "$Name$";


  /**
   * Guards the one-time call to the empty _jspx_init through the double-checked block at the start
   * of _jspService.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
  }

  /**
   * Handles one request; the setup steps must run in order because the context created here is
   * read by every later step, including the finally blocks.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {


    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;
    java.util.Stack _jspx_tagPool = new java.util.Stack();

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
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n");
      out.write("\n\n");
      out.write('\n');
      out.write("\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');

		// Disables browser and proxy caching so the statistics are fetched again on every visit.
		response.setHeader("Pragma","no-cache"); 
		response.setHeader("Expires", "-1"); 
		response.setHeader("Cache-Control", "no-cache"); 

      out.write("\n\n");
      out.write("\n\n");

	// Replaces the ISO-8859-1 content type set above with the configured charset; little has been
	// written by this point, so the 8192-byte buffer has not been flushed.
	response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);

      out.write('\n');
      AustinContext ctx = null;
      // Locks the session so two concurrent requests of the same session cannot each create and
      // store their own context.
      synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          try {
            ctx =  (AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
          } catch (ClassNotFoundException exc) {
            throw new InstantiationException(exc.getMessage());
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write('\n');

// A non-null trigo_login parameter makes the context initialize itself from the wrapped request
// before the validity check.
request = new common.appsvr.current.context.FuzaoRequest(request);
String trigoLoginParam1 = common.util.StringUtils.checkString(request.getParameter("trigo_login"), null);
if ((null != trigoLoginParam1))
{
	ctx.initializeContextFromRequest(request);	
}	

  // When the session is not valid, a return URL is kept only for the secure-invoker page or a
  // login-parameter request, otherwise null is stored. The buffered output is discarded before
  // forwarding to the login page.
  if (! ((common.security.interfaces.ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
	String returnURLParam1 = null;
	if ( subMenu == common.locale.ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigoLoginParam1 )
		returnURLParam1 = ((javax.servlet.http.HttpServletRequest)request).getRequestURI() + "?" + ((javax.servlet.http.HttpServletRequest)request).getQueryString();
	ctx.getGUIContext().setJSPForwardURL(returnURLParam1);
	
      out.write('\n');

        out.clear();
        pageContext.forward(Tools.getURL(ctx, common.locale.ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");

	return;
  }

  try {
    // Registration and the perf timer started here are closed in the finally block below, so they
    // stay paired even when rendering throws.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));

	// Check permission for the object
	boolean accessFailed = subMenu != common.locale.ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
			       subMenu != common.locale.ResourceList.PAGE_OBJ_SIGN_OUT &&
		               !((common.security.interfaces.ISecurityAccessHandler) ctx.getSecurityContext())
			                      .hasAccess(common.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
				        // TBD Add dependency on this to security table
					// ObjectActionInfo class
					subMenu != common.locale.ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
					subMenu != common.locale.ResourceList.PAGE_OBJ_RENDERER &&
					subMenu != common.locale.ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
					subMenu != common.locale.ResourceList.PAGE_OBJ_SIGN_OUT;
	// A page fails when it is marked Austin-only and the context is not Austin. Either failure
	// marks the context invalid unless the page id starts with "HELP_" (indexOf returns 0 only for
	// that prefix); rendering still continues in this request.
	boolean austinFailed = ctx.getPageAustinOnlyFlag(subMenu) &&
		              !ctx.isAustin();
	if (accessFailed || austinFailed) {
	  if (ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
		// The only exception to security check is help pages
	        ctx.setValid(false);
	  }
	}

		ctx.getGUIContext().setCurrentSubMenu(subMenu);

	ctx.getCompanyId();

      out.write("\n\n");
      out.write('\n');

String verId = request.getParameter("ver_id");

      out.write("\n\n<html>\n<head>\n<title>WPC</title>\n");
      out.print(UtilBean.getHeadFont()

);
      out.write("\n\n<!-- i18n_begin by asmith, 2004-07-17 -->\n");

     

      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\" ></script>\n<!-- i18n_end  -->\n\n<script src=\"/js/tools.js\"></script>\n");
      out.print( ctx.getGUIContext().getLook().getStyleSheet() 

);
      out.write('\n');
      out.print( UtilBean.getAppFont(ctx) 

);
      out.write("\n</head>\n<body bgcolor=\"");
      out.print( ctx.getGUIContext().getLook().getMainCellBackGround()

);
      out.write("\">\n");

// The version id comes from the ver_id parameter through Checks, and the catalog is the one stored
// in the session basket.
int versionId = Checks.checkVersionId(verId);
ICatalog catalog = (SessionBeanBasket.getCtg(ctx)).getBean();

// The table has one column and is titled with the summary message followed by the catalog name in
// double quotes.
TableBean tb = new TableBean(request, ctx, subMenu, ctx.getMessage(ResourceList.CATEGORY_INFO_STATS_FOR_SUMMARY).toString() + "\"" + catalog.getName() + "\"", 1, null, null, "");
String[] line = new String[1];
// The same version id is passed as both bounds, so the count covers that single version; cell
// [0][0] holds the count as text.
String[][] res = QueryExec.getItemCountInCtgVer(ctx, ctx.getCompanyId(), catalog.getId(), versionId, versionId);
// Parsed to an int so each tree's count can be subtracted from it below.
int catalogItems = Integer.parseInt(res[0][0]);
line[0] = res[0][0] + " " + ctx.getMessage(ResourceList.ITEM_INFO_ITEMS_IN_THIS_VERSION).toString();
tb.addRow(line);
// Item and category counts for every category tree of the catalog.
ArrayList categoryTrees = catalog.getCategoryTreeList();
int index = 0;
ICategoryTree tree;
while (index <categoryTrees.size()) {
	tree = (ICategoryTree)categoryTrees.get(index);
	String [][]itemRes = QueryExec.getItemCountInCtgCtrVer(ctx, ctx.getCompanyId(), catalog.getId(), 
			tree.getId(), versionId, versionId);
	String [][]catRes = QueryExec.getCategoryCountInCtgCtrVer(ctx, ctx.getCompanyId(), catalog.getId(), 
			tree.getId(), versionId, versionId);
	int items = Integer.parseInt(itemRes[0][0]);
	// The fourth message argument is the number of version items not in this tree; for example,
	// 120 catalog items with 90 in the tree gives "30".
	line[0] = ctx.getMessage(ResourceList.CATEGORY_INFO_ITEMS_IN_CAT_IN, new Object[] {itemRes[0][0], catRes[0][0], tree.getName(), new Integer(catalogItems - items).toString()}).toString();
	tb.addRow(line);
	index++;
}
out.println(tb.displayTable());

      out.write("\n\n\n</body>\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n");
      out.write('\n');
  } catch (Throwable t) {
    // Default error output: a script that sends the top window to the static error page.
    String errorPopUp = "<script language=\"JavaScript\">\n"+
                        "top.document.location.href = \""+Tools.getURL(ctx, common.locale.ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
 			"</script>\n";
    try {
      if (!(t instanceof common.error.AustinException)) {
	      common.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", t);
      }
      // A stack trace is shown instead only when exception_visible is exactly "true" and the
      // context is Austin. Failures while building it are swallowed, and the finally still writes
      // whichever popup is set.
      if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
         CharArrayWriter writer = new CharArrayWriter(1000);
         PrintWriter printwriter = new PrintWriter(writer);
         t.printStackTrace(printwriter);
         errorPopUp = UtilBean.showError(ctx, writer.toString());
	 printwriter.close();
      }
    } catch(Throwable t2) {
    } finally {
      out.println(errorPopUp);
    }
  } finally {
    // Closes the page's database work, then opens a transaction so the perf-log dump is committed.
    // On failure it is rolled back, and cleanUp runs again in every case.
    try {
      ctx.getDBContext().cleanUp();
      ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
      ctx.getDBContext().useTransaction();
      ctx.getPerfLog().dump();
      ctx.getDBContext().commit();    // transaction logged.
    } catch (Throwable t){
      ctx.getDBContext().rollback();  // rolled back.
      t.printStackTrace();
      Logger.getLogger("jsp.footer").error("Performance: rollback", t);
    } finally {
      ctx.getDBContext().cleanUp(); // ensure close
    }
    // Pairs with registerJSP above.
    FuzaoThread.unregisterThread();
  }

	  // Forward to a pending JSP forward URL, appending its parameters as a query string
		   if ( (null != ctx) && (null != ctx.getGUIContext()) && (ctx.getGUIContext().isJSPForwardSet()) ) {
		   
		   	// Builds the query string from the forward parameters: the first entry is prefixed
		   	// with "?" and later ones with "&". For example, {a=1, b=2} gives "?a=1&b=2" in
		   	// HashMap iteration order.
		   	StringBuffer newURLSB = new StringBuffer("");
			java.util.HashMap forwardParams = ctx.getGUIContext().getJSPForwardParams();
			if ( (null != forwardParams) && (forwardParams.size() > 0) ){
				java.util.Iterator itr = forwardParams.entrySet().iterator();		
				int count=0;
				while (itr.hasNext()) 
				{
					java.util.Map.Entry entry = (java.util.Map.Entry)itr.next();
					java.lang.String	key = (java.lang.String)entry.getKey();
					java.lang.String value = (java.lang.String)entry.getValue();
					if (count == 0)
						newURLSB.append("?").append(key).append("=").append(value);
					else 
						newURLSB.append("&").append(key).append("=").append(value);
					count++;
				}
			}
			String url = ctx.getGUIContext().getJSPForwardURL();
			String param = newURLSB.toString();
			// UTF-8 bytes of the parameters reinterpreted as ISO-8859-1 characters
			param = new String(param.getBytes("UTF-8"),"ISO8859-1");
			url = url + param;
			// Clears the stored URL so a later request does not forward again. The rendered page
			// is then discarded so that only the forward target's output is sent.
			ctx.getGUIContext().setJSPForwardURL(null);
			out.clear();
        		pageContext.forward(url);
        		return;
		   }
      out.write('\n');
      out.write('\n');
      out.write("\n</html>\n    \n");
  } catch (Throwable t) {
      // Any error escaping the page body drops buffered output and goes to the container's
      // page-exception handling.
      if (out != null && out.getBufferSize() != 0) {
        out.clearBuffer();
      }
      if (pageContext != null)
        pageContext.handlePageException(t);
  } finally {
    while (!_jspx_tagPool.empty()) {
	((Tag)_jspx_tagPool.pop()).release();
    }
    // Returns the page context to the factory once the request is finished.
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
  }
}
