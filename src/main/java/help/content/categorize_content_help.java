/*
 * Serves a static help page on categorizing items, wrapped in the shared session-context, login
 * and access-check handling. A request first gets or creates the session-scoped AustinContext. It
 * forwards to the login page when the security context is invalid. It runs the access checks for
 * the fixed help sub-menu and then writes the page header and body HTML. The finally blocks always
 * close the performance log and database context. Last, any forward URL left in the GUI context is
 * followed, with its stored parameters appended as a query string.
 */
package help.content;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.logger.Logger;

import java.util.Stack;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

public class categorize_content_help extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase {

        /**
         * Fixed for this class, so every request runs the access checks, perf-log labels and
         * forward logic against the same page constant.
         */
        static int subMenu = common.locale.ResourceList.HELP_SYSTEM_CATEGORIZE ;

	static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/content/categorize_content_help.jsp#1 $" ;
	static final String cvsTagName = "$Name:  $" ;

  /**
   * Static, so `_jspx_init` runs at most once for all instances. The check is repeated inside the
   * lock so that two threads passing the first test do not both run it.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse  response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;

    // Collects tags to release in the outer finally. Nothing is pushed in this page, so the
    // release loop finds it empty.
    Stack assignTagStack = new Stack();

    try {
      if (_jspx_inited == false) {
        synchronized (this) {
          if (_jspx_inited == false) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Asks for a page context with a session and an 8192-byte buffer. The buffer lets later
      // `out.clear()` calls drop written output before a forward.
      pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      
	// Disable client side HTTP 1.1 caching		
	response.setHeader("Pragma", "no-cache");
	response.setHeader("Expires", "-1");
	response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
      
  // Replaces the content type set above with the configured charset. This call comes before any
  // body bytes are flushed, so it is the one that counts.
  response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);

      out.write("\n");

  AustinContext ctx = null; 
  // Locks on the session so two concurrent requests from one session cannot each create and store
  // their own context. The second request waits and then finds the first one's bean.
  synchronized (session) { 
 	ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
 	if (ctx == null){ 
 		try { 
 			ctx = (common.context.AustinContext)java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
 		}
 		catch (ClassNotFoundException exc) {
 			throw new InstantiationException(exc.getMessage());
 		}
 		catch (Exception exc) { 
 			throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc); 
 		}
 		// Stores the new bean so later requests in this session reuse it instead of creating
 		// another.
 		pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE); 
 	} 
  }

      out.write("\n");

    FuzaoRequest ffRequest = new FuzaoRequest(request);

    // A non-null result marks this request as a login submission, which both re-initializes the
    // context and keeps the URL for the return trip after login.
    String trigo_login = common.util.StringUtils.checkString( ffRequest.getParameter("trigo_login"), null);
    
    if(null != trigo_login) {
    	// perform user authentication
    	ctx.initializeContextFromRequest(ffRequest);
    }

    if (! ctx.getSecurityContext().isValid()) {
	
	// set a post-login url - if the user is trying to invoke a secure page and is not logged in
	// then we need to take them back to the page they intended to enter and invoke the appropriate action
	String url = null;
	// The return URL is kept only for the secure-invoker page or a login attempt. Otherwise null
	// is stored, which clears any earlier forward target. For example, URI /a.jsp with query x=1
	// gives "/a.jsp?x=1".
	if((subMenu == common.locale.ResourceList.PAGE_OBJ_SECURE_INVOKER) || (null != trigo_login)) {
    		url = ffRequest.getRequestURI() + "?" + ffRequest.getQueryString();
	}
	ctx.getGUIContext().setJSPForwardURL(url);

      out.write("\n");
      // Drops the buffered text so the forward starts from an empty response. The return skips the
      // access checks and the perf and DB cleanup below.
      out.clear();
      pageContext.forward( common.menu.Tools.getURL(ctx, common.locale.ResourceList.PAGE_OBJ_ENTER_LOGIN) + "" );
      return;
    }

    try {
        // Registers the page URL for this thread. `unregisterThread` in the finally below undoes
        // it even when the body throws.
        common.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
        
	boolean securityDenied = false;
	// Denial needs both conditions. The page must not be one of the listed exempt page constants,
	// and the security context must lack the "<pageId>__view" action. If the page is exempt or the
	// view right is present, the flag stays false.
	if ((subMenu != common.locale.ResourceList.PAGE_OBJ_NO_PRIVILEGE) 
		&& (subMenu != common.locale.ResourceList.PAGE_OBJ_SIGN_OUT) 
		&&  !ctx.getSecurityContext().hasAccess(common.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
		&& (subMenu != common.locale.ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
		&& (subMenu != common.locale.ResourceList.PAGE_OBJ_RENDERER)
		&& (subMenu != common.locale.ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
		&& (subMenu != common.locale.ResourceList.PAGE_OBJ_SIGN_OUT)
		) {
		securityDenied = true;
        }
 
	boolean austinOnlyDenied = false;
	// Pages flagged as limited to Austin users are denied to any context for which `isAustin()` is
	// false.
	if(ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin()) {
		austinOnlyDenied = true;
	}
 
	// help pages are exempt from the access checks
	if ((securityDenied || austinOnlyDenied) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) { // security check and cannot view HELP_ pages
		ctx.setValid(false);
	} // security check failed

       	// Records this sub-menu as current in the GUI context, so later code reading the context
       	// sees this page as the active one.
       	ctx.getGUIContext().setCurrentSubMenu(subMenu);
      	
       ctx.getCompanyId();
    
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      // The embedded script only submits the search form when the text is non-null and non-empty,
      // upper-casing it first. Otherwise it shows an alert and returns false so the link does not
      // navigate.
      out.write("\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");
      out.print(ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_HELP_INTRO).toString());
      out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
      out.print(common.help.HelpTools.getURL(ctx, common.locale.ResourceList.HELP_SYSTEM_HELP_SEARCH));
      out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n    <p>&nbsp</p>\n<tr><td span class=\"subtitle\">\n<p>How can I categorize an item?</p>\n</td></tr>\n\n<tr><td span class=\"body\">\n<br>\nWithin Content Management, Trigo provides the user with the tools to not only enhance the content that is stored for each item,\nbut also provides tools to organize the way that items can be accessed and viewed.  Trigo achieves this by allowing the user\nto apply categorization schemes, known as category trees or taxonomies, to a catalog as a way to organize the items stored within it.\nFor more information on category trees, <a href='build_cat_tree_content.jsp'>click here</a>.\n<br><br>\n<b>Categorization</b> of an item can be done in two ways.<br>\nThey are:<br>\n<ul>\n<li>In Content Management:  <b>Move Item Function</b>\n<li>In Aggregation:  <b>Item to Category Map Feed</b>\n</ul>\n<br>\n</td></tr>\n\n<tr><td span class=\"subtitle\">\nMoving an Item to a Category\n</td></tr>\n\n<tr><td span class=\"body\">\nTrigo allows you to categorize an item on two different screens within Content Management.\nThe first screen that can be used is the item list screen, an example of which is displayed below.\nAs you can see along the bottom of the screen, you have the option to select which category tree you would like to categorize the item.\nOnce you select the correct tree, you then need to click on the \"Move Items in Tree\" button.\n<br><br>\n</td></tr>\n\n<tr><td>\n\n<img src='../images/content/Categorize1.gif' border='0' width='1024' height='488'>\n    <p>&nbsp;</p>\n</td></tr>\n\n<tr><td span class=\"body\">\nFrom here, a window pops up in which the user must select the category to which the item is to be moved.\nThat screen can be seen below.  Once the category has been selected, click on \"SAVE\" to commit the categorization of the item\nand close the pop up window.\n<br><br>\n</td></tr>\n\n<tr><td>\n<img src='../images/content/Categorize2.gif' border='0' width='768' height='536'>\n    <p>&nbsp;</p>\n</td></tr>\n\n<tr><td span class=\"body\">\nA user can also categorize an item from the item detail screen.  The screen below details the similar positioning and function\nof the button used to categorize item, \"Recategorize Within Tree.\"  This button is used in exactly the same way as\n\"Move Items in Tree\" was used in the item list screen.\n<br><br>\n\n</td></tr>\n\n<tr><td>\n<img src='../images/content/Categorize3.gif' border='0' width='603' height='482'>\n    <p>&nbsp;</p>\n</td></tr>\n\n<tr><td span class=\"subtitle\">\nItem to Category Map Feed\n</td></tr>\n\n<tr><td span class=\"body\">\n<br>\nThe alternative method of categorizing items is to use an item to category map feed.  The upload could simply be a list of\nProduct IDs (e.g. SKUs, Item Numbers) and its assignment within the category tree.  This is a feed type that can be setup and\nfetched like any other feed from the <a href='../aggregation/create_feed_aggregation_help.jsp'> aggregation console <a>.\n\n\n<br><br>\n\n\n</td></tr></table>\n");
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
     } catch (Throwable exc) {
      
	        	    	// The default error output is a script that sends the top-level window to
	        	    	// the static error page. It is replaced below only when stack traces may
	        	    	// be shown.
	        	    	String pageStrFallBack = "<script language=\"JavaScript\">\n" + 
	        	    		"top.document.location.href = \"" + common.menu.Tools.getURL(ctx, common.locale.ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
	        	    		"</script>\n"; 
	        	        
				try {
				    // Only exceptions that are not AustinException are logged here, under the
				    // "jsp.footer" logger.
				    if (!(exc instanceof common.error.AustinException))
				        Logger.getLogger("jsp.footer").error("Not an AustinException", exc);
	        	             
	                	    // The stack trace is rendered into the page only when the
	                	    // "exception_visible" setting is exactly "true" and the context
	                	    // reports `isAustin()`. Other users always get the redirect script.
	                	    if( "true".equals( common.util.Configuration.getValue("exception_visible","") ) && ctx.isAustin() ) {
					    java.io.CharArrayWriter  caw = new java.io.CharArrayWriter(1000); 
					    java.io.PrintWriter pw = new java.io.PrintWriter(caw); 
					    exc.printStackTrace( pw ); 
					    pageStrFallBack = common.jspTools.UtilBean.showError(ctx, caw.toString()); 
					    pw.close(); 
				    }
				    
				} catch( Throwable t ){
					/* ignored */
				} finally {
			        	out.println(pageStrFallBack);
				}
        	    
     }
     finally {
			try {
                    		// Releases the DB context, closes the page timing started above, then
                    		// uses a transaction around the perf-log dump and commits it. If any
                    		// step throws, the work is rolled back and logged.
                    		ctx.getDBContext().cleanUp();
                    		ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                    		ctx.getDBContext().useTransaction();
                    		ctx.getPerfLog().dump();
                    		ctx.getDBContext().commit();
            		}
			catch (Throwable t) {
				ctx.getDBContext().rollback();
                    		t.printStackTrace();
                    		Logger.getLogger("jsp.footer").error("Performance: rollback", t);
			}
			finally { // make sure we clean resources up
				// Runs whether the commit succeeded or was rolled back, so the DB context is
				// always cleaned up after the page.
				ctx.getDBContext().cleanUp();
			}
        // Pairs with `registerJSP` above and runs after the DB cleanup, whether or not the body or
        // cleanup threw.
        common.util.FuzaoThread.unregisterThread();
       }

// forward to the URL set in the GUI context, appending its forward parameters
    if((null != ctx) && (null != ctx.getGUIContext()) && ctx.getGUIContext().isJSPForwardSet()) {
    	// Builds the query string from the stored forward parameters. The first entry gets "?" and
    	// later ones get "&", in HashMap iteration order. For example, {a=1, b=2} can give
    	// "?a=1&b=2".
    	java.lang.StringBuffer params = new java.lang.StringBuffer("");
    	java.util.HashMap forwardParams = ctx.getGUIContext().getJSPForwardParams();
    	if((null != forwardParams) && (forwardParams.size() > 0)) {
	    java.util.Set paramSet = forwardParams.entrySet();
	    java.util.Iterator i = paramSet.iterator();
    	    int index = 0;
	    while(i.hasNext()) {
		java.util.Map.Entry entry = (java.util.Map.Entry) i.next();
		String key = (String)entry.getKey();
		String value = (String)entry.getValue();
		if(index == 0) {
			params.append("?" + key + "=" + value + "");
		}
		else {
			params.append("&" + key + "=" + value + "");
		}
		index++;
    	    }
    	} 

	// Re-reads the parameter text's UTF-8 bytes as ISO-8859-1, so each byte becomes one char. For
	// example, "é", which is two bytes in UTF-8, becomes two chars here.
	String url = ctx.getGUIContext().getJSPForwardURL() + new String(params.toString().getBytes("UTF-8"), "ISO8859-1");
    	// Clears the forward target first, so the page reached by this forward does not forward
    	// again from the same stored URL.
    	ctx.getGUIContext().setJSPForwardURL(null);
      out.clear();
      pageContext.forward( url );
     	return;	
    } 


      out.write("\n");
      out.write("\n");
      out.write("\n\n\n");
    } catch (Throwable t) {
      // Restores the writer saved before any nested writers could replace `out`. It then clears
      // any partial output before handing the error to the page context.
      out = _jspx_out;
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      while (!assignTagStack.empty()) {
        ((Tag) assignTagStack.pop()).release();
      }
      // Returns the page context to the factory on every path, including after the forwards and
      // returns above.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
