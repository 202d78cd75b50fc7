/*
 * Serves a help page that explains category attributes and category-specific attributes, inside
 * the shared request scaffolding used by the application's pages. A per-session context is fetched
 * or created under the session lock. It is re-initialised when a login parameter arrives, and used
 * to send users without a valid security context to the login page. Then the page registers
 * itself, starts a performance timer, checks view access and writes the header and body HTML.
 * Afterwards a finally block closes the timing, commits or rolls back the database work and
 * unregisters the thread, and a pending forward URL set on the context is followed last.
 */
package help.content;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.help.HelpTools;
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
 * Servlet for one help page; the static subMenu value identifies the page to the context, which
 * derives the page URL, page id and access rules from it.
 */
public class category_attributes_content_help extends HttpJspBase {


  static {
    // subMenu has no initializer at its declaration, so this value, assigned in the static
    // initializer, stays in place for every request.
    subMenu = ResourceList.HELP_SYSTEM_CAT_ATTRIB;
  }
  static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/content/category_attributes_content_help.jsp#1 $";
  static final String cvsTagName = "$Name:  $";

  static int subMenu;
  public category_attributes_content_help( ) {
  }
  /**
   * Guards the one-time call of _jspx_init, which is empty here; the second check inside the lock
   * stops two first requests from both running it.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws JspException {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
     throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object config = null;
    Object application = null;

    // Nothing in this method pushes onto the stack, so the release loop in the final finally finds
    // it empty.
    Stack _jspx_tagStack = new Stack();
    AustinContext ctx;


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
      // Asks for a session and an 8192-character buffer with autoflush; buffering is what lets
      // out.clear() discard written text before the forwards further down.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Corp.\n--> \n\n");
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
      // The three headers stop browsers and proxies from caching the page, so each view re-runs
      // the access checks.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
      // Replaces the ISO-8859-1 content type set earlier with the charset configured in Const;
      // this works only while the response has not been committed.
      response.setContentType(new StringBuffer().append("text/html; charset=").append(Const.CHARSET_VALUE).toString());
      out.write("\n");
      ctx = null;

// Locking the session makes concurrent requests from one user share a single context instead of
// each creating and storing its own.
synchronized(session) {
  ctx = (AustinContext) pageContext.getAttribute("ctx",PageContext.SESSION_SCOPE);
  if (ctx == null ) {
    try {
      // Either failure to create the context escapes to the outermost catch, which hands it to
      // handlePageException.
      ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
    }
    catch (ClassNotFoundException exc) {
      throw new InstantiationException(exc.getMessage());
    }
    catch (Exception exc) {
      throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
    }
    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
  }
}
  out.write("\n");

FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
// When checkString yields a login value, the context is rebuilt from this request before the
// security check below.
String cmdLogin = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);
if (null != cmdLogin) {
  ctx.initializeContextFromRequest(fuzaoRequest);
}

if (!ctx.getSecurityContext().isValid()) {
  // The return URL is kept only for the secure-invoker page or a login request, for example
  // "/help/content/x.jsp?trigo_login=1"; otherwise null clears any forward URL left on the
  // context.
  String url =
        ((subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER) || (null != cmdLogin))?
        new StringBuffer().append(fuzaoRequest.getRequestURI()).append("?").append(fuzaoRequest.getQueryString()).toString() : null;
  ctx.getGUIContext().setJSPForwardURL(url);

  out.write("\n");
  // Buffered output is dropped before forwarding to the login page; the return skips the body, and
  // it happens before the inner try, so the perf and database finally below does not run.
  out.clear();
  pageContext.forward( new StringBuffer().append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)).append("").toString() );
  return;
}
try { 
  // Registration here is paired with unregisterThread in the inner finally.
  FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
  ctx.getPerfLog().reset();
  // The "Page::" label must match the one passed to end() in the finally block so the timer is
  // closed.
  ctx.getPerfLog().begin( new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString() );

// Denied when the page is not one of the exempt pages and the user lacks the action named by the
// page id plus "__view", for example "HELP_X" becomes "HELP_X__view".
boolean bNoAccess = ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) && !ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
            && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
            && (subMenu != ResourceList.PAGE_OBJ_RENDERER)
            && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
            && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT));
// A page flagged as limited to Austin contexts counts as denied for any other context.
boolean bIsAustinItem = (ctx.getPageAustinOnlyFlag(subMenu) && (!ctx.isAustin()));

if(bNoAccess || bIsAustinItem)
{
  // help system pages stay valid even without view access
  if(ctx.getPageId(subMenu).indexOf("HELP_") != 0)
  {
    ctx.setValid(false);
  }
}

ctx.getGUIContext().setCurrentSubMenu(subMenu);
  ctx.getCompanyId();

  out.write("\n\n");
  out.write("\n");
  out.write("\n");
  // The script treats only null or an empty string as invalid, so a blank-space keyword still
  // passes; valid keywords are upper-cased before submitting.
  out.write("\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");
  // The title bar text comes from the context's localized message for the help intro key.
  out.print(ctx.getMessage( ResourceList.GENERAL_INFO_HELP_INTRO ).toString());
  out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
  out.print( HelpTools.getURL( ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH ) );
  out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
  out.write("\n");
  out.write("\n\n");
  out.write("\n");
  out.write("\n\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><br><p>Category Attributes</p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n<br>\nThe <b>\"details\"</b> icon next to a category's name, when browsing the tree, is a users link to modifying that category's\nattributes and category-specific attributes.\n<br>\n<br>\n<b>Category attributes</b><br>\nAllow the user to create attributes for a category within the category tree itself. If, for example, all items within a\ncategory are a particular type of product, such as computer printers, and are made by a particular manufacturer, such as\nJoe's printers, then the user could build a category specification that would include the attributes \"Brand\" and \"Product.\"\nThe user could also build in an image attribute that would allow an image to be associated with the category name. Using\nattributes such as these will enrich the content stored within product catalogs. These become most useful when the catalog is\nexported for distribution/syndication.\n<br>\n<br>\nThe circled portion of the figure below highlights where the category attributes are stored and maintained.\n<br>\n<br>\n    </td>\n  </tr>\n  <tr>\n    <td>\n      <img src='../images/content/Cat_Tree_Build4.gif' border='0' width='783' height='408'>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n<b>Category-specific attributes</b><br>\nThey can also add to the richness of your catalog content. These types of attributes allow the user to uniquely describe items\nwithin a selected category.  If, for example, a category tree had a category named \"Pens,\" and the pens found within that\ncategory are a variety of different colors, the user could create a category-specific attribute named \"Color\" to make it\npossible give each item found only in that category color as an attribute. By adding the attribute as a category-specific attribute,\nthe user avoids having to assign a color to every item in the catalog, regardless of its categorization, since the item <b>inherits</b>\nthe category-specific attribute.\n<br>\n<br>\nThe figure below highlights the area where the addition and modification of category-specific attributes takes place on the category\ndetail screen.\n<br>\n<br>\n    </td>\n  </tr>\n  <tr>\n    <td>\n      <img src='../images/content/Cat_Tree_Build5.gif' border='0' width='783' height='408'>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\nThe category spec list may be used to sort through category specs that a user creates, which is where the category-specific attributes\nare defined. So a cattegory spec, assigned to a category becomes the category-specific attribute set for that particular category.\n<br>\n<br>\nCategory specifications and category-specific attributes add to the richness of the content that will eventually be syndicated\nto different marketplaces and eProcurement applications.\n    </td>\n  </tr>\n</table>\n\n");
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
  
} catch (Throwable ex) {
  String sErrorPage = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                      "</script>\n";
  try
  {
    // Non-application exceptions are logged before the error page is chosen; application
    // exceptions are not logged here.
    if (!(ex instanceof AustinException))
    {
      Logger.getLogger("jsp.footer").error("Not an AustinException", ex);
    }
    // Only when the configuration flag equals "true" and the context is an Austin context is the
    // redirect replaced by the stack trace rendered through UtilBean.
    if ("true".equals(Configuration.getValue("exception_visible", "")))
    {
      if (ctx.isAustin())
      {
        // The initial capacity of 1000 characters is only a hint; the writer grows to hold the
        // whole trace.
        CharArrayWriter writer = new CharArrayWriter(1000);
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        sErrorPage = UtilBean.showError(ctx, writer.toString());
        printWriter.close();
      }
    }
  }
  catch (Throwable t)
  {
  }
  finally
  {
    // Printed from finally so that, if building the detailed page throws, the redirect script is
    // still written.
    out.println(sErrorPage);
  }
}
finally {
    // Ends timing, then writes the perf log between useTransaction and commit; a failure in any of
    // these steps rolls the transaction back and is logged.
    try {
      ctx.getDBContext().cleanUp();
      ctx.getPerfLog().end( new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString() );
      ctx.getDBContext().useTransaction();
      ctx.getPerfLog().dump();
      ctx.getDBContext().commit();
    } catch (Throwable ex) {
       ctx.getDBContext().rollback();
       ex.printStackTrace();
      Logger.getLogger("jsp.footer").error("Performance: rollback", ex);
    }
    finally {
      // The second cleanUp and the unregister run whether the commit succeeded or not, pairing
      // with registerJSP above.
      ctx.getDBContext().cleanUp();
      FuzaoThread.unregisterThread();
    }

}

// A forward URL set on the GUI context while the page ran is followed after the body instead of
// finishing this response.
if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
  HashMap paramMap;
  StringBuffer sb = new StringBuffer("");
  // Parameters are joined into a query string, first with "?" and the rest with "&"; for {a=1,
  // b=2} this gives "?a=1&b=2", in HashMap iteration order.
  if (null != (paramMap=ctx.getGUIContext().getJSPForwardParams()) && paramMap.size() > 0) {
    java.util.Iterator paramIter = paramMap.entrySet().iterator();
    int rowCount = 0;
    while (paramIter.hasNext()) {
       java.util.Map.Entry entry = (java.util.Map.Entry) paramIter.next();
       String pkey = (String) entry.getKey();
       String pval = (String) entry.getValue();
       if (rowCount == 0) {
         sb.append(new StringBuffer().append("?").append(pkey).append("=").append(pval).append("").toString());
       } else {
         sb.append(new StringBuffer().append("&").append(pkey).append("=").append(pval).append("").toString());
       }
       rowCount++;
    }

  }
  // The query string's UTF-8 bytes are re-read as ISO8859-1, one character per byte, so "é"
  // becomes two characters.
  String fwdPage = ctx.getGUIContext().getJSPForwardURL() + new String(sb.toString().getBytes("UTF-8"), "ISO8859-1");
  // Cleared before forwarding so the same forward is not repeated by a later request on this
  // session.
  ctx.getGUIContext().setJSPForwardURL(null);

  out.clear();
  pageContext.forward( fwdPage );
  return;
}

  out.write("\n");
  out.write("\n");
  out.write("\n");
  } catch (Throwable t) {
    // Unhandled failures discard any buffered partial page before the container's page-exception
    // handling runs.
    if (out != null && out.getBufferSize() != 0)
      out.clearBuffer();
    if (pageContext != null) pageContext.handlePageException(t);
  } finally {
      while (!_jspx_tagStack.empty())
        ((Tag)_jspx_tagStack.pop()).release();
    // The page context is handed back to the factory on every path, including the early returns.
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
  }
}
