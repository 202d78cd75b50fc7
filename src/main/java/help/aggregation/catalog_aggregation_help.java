/*
 * Serves a fixed help page on creating a catalog during an aggregation feed, wrapped in the
 * application's shared page-entry and page-exit logic. Each request finds or creates a context
 * bean in session scope and checks authentication. An unauthenticated session is forwarded to the
 * login page. Otherwise the code registers the thread, starts a performance timer, computes the
 * page's access flag and writes the HTML. A finally block stops the timer, commits through the
 * database context and unregisters the thread, after which any forward URL recorded on the GUI
 * context is followed; a do/while(false) lets both forwards break past the remaining output.
 */
package help.aggregation;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public class catalog_aggregation_help extends HttpJspBase {

  /**
   * Identifies this page to the context. The same value picks the page URL and page id, labels the
   * performance timer and is stored as the current sub-menu.
   */
  static int subMenu = ResourceList.HELP_SYSTEM_CREATE_CATALOG;
  static final String cvsHeader  = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/aggregation/catalog_aggregation_help.jsp#1 $";
  static final String cvsTagName = "$Name$";
  /**
   * Set once the one-time init has run; it is checked on every request in _jspService.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;


    try {
      // The flag is tested again inside the lock on this instance, so a thread that waited for the
      // lock does not run _jspx_init a second time.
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
      // Arguments are: no error page, a session is required, an 8192-byte buffer, and autoflush.
      // Because output is buffered, the later out.clear() calls can discard text already written
      // before a forward, as long as the buffer has not been flushed.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("<!-- \n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n\n");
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
      // These headers tell browsers and proxies not to cache the page, so each visit repeats the
      // login and access checks below.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");
      // The content type is set again with the configured charset and replaces the value set
      // earlier; nothing has been sent yet because the output still sits in the buffer.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");
 /**** Instantiate the context bean ****/
      AustinContext ctx = null;
      // Locking on the session makes the lookup and the store under "ctx" one step, so two
      // concurrent requests in one session cannot each create and store their own context.
      synchronized(session) {
        ctx = (common.context.AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
            try {
                // The bean is created through the page's class loader. A missing class is rethrown
                // as InstantiationException and any other failure is wrapped in a
                // ServletException. Both reach the outer catch and are passed to
                // handlePageException.
                ctx = (common.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
            }
            catch(ClassNotFoundException cnfe) {
                throw new InstantiationException(cnfe.getMessage());
            }
            catch(Exception exc) {
                throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
            }
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write("\n");
      // The loop body runs exactly once. A break jumps to the trailing writes after the loop and
      // skips the rest of the page.
      do {
 FuzaoRequest request1 = new FuzaoRequest(request); 
                // When this is non-null, the context is reinitialized from the request, and a
                // redirect to login also keeps the requested URI.
                String trigoLoginSessVal = StringUtils.checkString(request1.getParameter("trigo_login"), null);

    if (null != trigoLoginSessVal) {
      ctx.initializeContextFromRequest(request1);
    }
    if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
      String uri = null;
    // The URI is kept only for the secure-invoker page or when trigo_login was given; otherwise
    // the forward URL is set to null. For example, /help/a.jsp?trigo_login=x is stored as
    // "/help/a.jsp?trigo_login=x".
    if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigoLoginSessVal) { 
     uri = new StringBuffer().append(((HttpServletRequest)request1).getRequestURI()).append("?").append(((HttpServletRequest)request1).getQueryString()).toString();
    }
    ctx.getGUIContext().setJSPForwardURL(uri);
      out.write("\n");
     // Clearing the buffer drops the text written so far, so only the login page reaches the
     // client. The break then skips all page rendering, including the timer and the thread
     // registration.
     out.clear(); pageContext.forward(new StringBuffer().append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)).append("").toString());
      break;
    }
    else {
    try {
      // Registers the thread under this page's URL. The outer finally block unregisters it, so the
      // pairing holds even when rendering throws.
      FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
      // The timer is reset and then started with the label "Page::" plus the page URL. The end
      // call in the finally block builds the same label.
      ctx.getPerfLog().reset();
      ctx.getPerfLog().begin((new StringBuffer("Page::")).append(ctx.getPageURL(subMenu)).toString());
      boolean valid = true;

      // Access is denied when the user lacks the permission named by the page id plus "__view".
      // Pages in the excluded list keep access whatever that permission says.
      if ( (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
           (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
           (!((ISecurityAccessHandler)(ctx.getSecurityContext())).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))) &&
           (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
           (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
           (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
           (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
          )
        valid = false;

      // A page flagged for Austin users only is denied to anyone for whom isAustin() is false.
      boolean visibleOnlyForAustin = ctx.getPageAustinOnlyFlag(subMenu);
      if (visibleOnlyForAustin && !ctx.isAustin())
        valid = false;

      // help system pages are visible to all
      if (!valid && (ctx.getPageId(subMenu).indexOf("HELP_") == 0 )) {
        valid = true;
      }

      if (!valid) {
        // Only the context is marked invalid. This method still renders the full page afterwards.
        ctx.setValid(false);
      }
      ctx.getGUIContext().setCurrentSubMenu(subMenu);

      ctx.getCompanyId();

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      // search_text uppercases the keyword before submitting the search form and shows an alert
      // when the keyword is null or empty.
      out.write("\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");
      // The page heading comes from the message resources rather than from fixed text.
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_HELP_INTRO).toString());
      out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
      // The action URL of the search form comes from the help tools for the help-search resource.
      out.print(common.help.HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
      out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
      // The body is fixed HTML that explains catalog specification, naming and category trees.
      out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><p>How can I create a catalog?</p><br>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\nCatalogs can be created from many areas of the application. One of them is within an aggregation feed.\n<br>\n<br>\nTo create a new catalog during a syndication, click the New button at the right of the step.\nThe following steps are required in order to create a new catalog:\n<ul>\n<li>Catalog Specification\n<li>Name\n<li>Category Tree\n</ul>\n<br>\n<br>\n<b>Catalog Specification</b><br>\nThe first step in creating a catalog is to build its specification. In the same way that a file specification\ndefines a data source, a catalog specification is used to define the data fields within a catalog.\nClick New to create a new catalog specification.\n<br>\n<br>\nSince it is obvious that this time, a catalog specification is being built, the first step in the process\nis selected by default.\n<br>\n<br>\nThe second step involves entering a name for that catalog specification. Note: Make sure to replace\nany name already entered, as in some instance, the application will suggest the last name entered\nby default, in occurrence in this case the file specification.\n<br>\n<br>\nThe third step is to select a \"Link Type\". Link type refers to a very powerful feature of Catalogix that\nallows catalogs to be linked in a Master-Child fashion, or more visually in a Master-Customer/Buyer\nSpecific fashion. What this means is that it is possible to build a master catalog and subsequently\nbuild one or multiple linked catalogs that will inherit all the fields of the master catalog but that\ncan hold their own unique \"custom\" fields.\n<br>\n<br>\nAn example of this is a supplier that has one set of items for all its buyers, but that has a\ndifferent pricing scheme for each of them. The optimal setup would then be to create one master\ncatalog that contains all items, with all common attributes, and give it a generic name such as\n\"Master Catalog\". Then, the supplier would create as many \"linked\" catalogs as it has buyers and\nspecify only ONE field in their specification, the Price. This way, whenever a modification is\nbrought to an attribute like the short description, the update has to be made only once to the\nmaster and all buyer-specific automatically inherit the change. If the supplier wishes to apply\na promotion to only one buyer, then only that buyer-specific catalog need to be updated, with no\nmodification to the master catalog.\n<br>\n<br>\nThe last step of creating a master catalog specification is to provide details on the field structure\nof the catalog. The step is extremely similar to providing the same information for a file specification,\nwith a few subtle differences.\n<br>\n<br>\nA catalog specification can contain as many fields as necessary. In our example, the catalog contains all\nthe fields available in the sample file, and an additional Image field that is assumed to be populated through\na second feed (not described here).\n<br>\n<br>\nAs with a file specification, it is possible to define a variety of properties for each of the\nfields that are built into the specification.  Everything from the field's data type to its minimum\nand maximum lengths can be specified.  It is also possible to change the order of the attributes within\nthe catalog using the little up/down arrows.\n<br>\n<br>\nIt is also required to identify the field that will act as the Primary Key. A primary key is a field\nthat will contain data that is unique across the catalog. For example, a primary key could be the part\nnumber if it is guaranteed that all items added to the catalog have a different part number. The primary\nkey is heavily used by Catalogix to perform operations to a catalog, particularly when applying updates.\nIn addition, basic and detailed views must be defined. Whenever an item is displayed within Catalogix, it will\neither display the attributes selected in basic view or in detailed view.\nTo save the catalog specification, click Save, then Close, then Back to Create Catalog.\nSelect the newly created catalog specification, then click Select.\n<br>\n<br>\n<b>Name</b><br>\nA name for the new catalog is required. Since this is a master catalog, give it an appropriate name\nsuch as \"Master Catalog\", then click on Create Catalog.\n<br>\n<br>\n<b>Category Tree</b><br>\nFinally, it is necessary to provide information on the category tree structure that will be used by the catalog.\nThis is another very strong feature of the application. Within Catalogix, catalogs and category trees\nare two completely independent entities. This means that it is possible to build one or many catalogs\nwithout any information relative to the categorization of the items in it. It is equally possible to\nbuild one or multiple empty category trees without any item belonging to any of its categories.  Once\nthis work is done, it is possible to \"associate\" catalogs and category trees in a \"many-to-many\" fashion.\nThis means that a catalog can use multiple category trees, and a category tree can be used by many catalogs!\nAlthough this may at first seem like a very abstract concept, it is actually quite useful.\nFor example, using this feature, it is easy to maintain a catalog that needs to be categorized\nusing a standard taxonomy like UN/SPSC and a custom taxonomy, with the two categorization schemes\nbeing completely independent one from another. This means that at any single moment, the same catalog\ncan be \"viewed\" in two different ways: through a standard UN/SPSC categorization and through a custom\ncategorization. In addition, the second aspect of this feature allows the standard UN/SPSC category tree\nto be used with other catalogs, without having to redo the work of building the category tree.\n<br>\n<br>\nThe flow of creating a catalog and applying category trees goes somewhat like this.\n<ul>\n<li>First, a catalog is created and populated with items.\n<li>Second, a first category tree is built, independently of the catalog (at this point, none of the items\nhave been associated to any category).\n<li>Third, a second category tree is built, again independently of the catalog (and of the first category tree).\n<li>Then, an association is made between the catalog and the first category tree.\n</ul>\n<br>\n<br>\nAll items within the catalog appear as uncategorized and must be assigned a category. Once this work is done,\nthe catalog can be viewed using the first category tree and all items properly categorized. Then, the second\ncategory tree can be associated to the catalog, without having any effect on the work done with\nthe first category tree. All items thus appear uncategorized with respect to this second category tree\n(but are categorized in the first category tree) and must be categorized. Once this work is done, the\ncatalog can be viewed using this second category tree and all items properly categorized. It is then\npossible to view the catalog using the first category tree, then the second, and switch by the simple\nclick of a button.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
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
    } catch (Throwable e_help_system) {
      // The default response to a failure is a script that sends the top window to the static
      // error page.
      String script = "<script language=\"JavaScript\">\n" +
                      "top.document.location.href = \"" + 
                      Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) +
                      "\"\n" +
                      "</script>\n";
      try {
        // Only exceptions that are not AustinException are logged, under the "jsp.footer" logger.
        if (!(e_help_system instanceof common.error.AustinException)) {
            Logger.getLogger("jsp.footer")
                      .error("Not an AustinException", e_help_system);
        }
        String showExc = common.util.Configuration.getValue("exception_visible", "");
        // A stack trace replaces the redirect script only when the configuration value
        // exception_visible is exactly "true" and the user isAustin(). The CharArrayWriter starts
        // at 1000 chars and grows as needed.
        if ("true".equals(showExc) && ctx.isAustin()) {
            CharArrayWriter ca_help_system = new CharArrayWriter(1000);
            PrintWriter pw_help_system = new PrintWriter(ca_help_system);
            e_help_system.printStackTrace(pw_help_system);
            script = common.jspTools.UtilBean.showError(ctx, ca_help_system.toString());
            pw_help_system.close();
        }
      }
      catch(Throwable e1) {
      }
      finally {
        // The script is printed in finally, so the client still gets the redirect even if logging
        // or the configuration lookup throws. That throwable is swallowed by the empty catch
        // above.
        out.println(script);
      }
    }
    finally {
      try {
        // dump() runs between useTransaction() and commit(), so any database work it does is
        // committed with the rest, or rolled back in the catch below.
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end((new StringBuffer("Page::")).append(ctx.getPageURL(subMenu)).toString());
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
      }
      catch(Throwable e) {
        // On any failure during cleanup, the transaction is rolled back and the error is printed
        // and logged. The finally block then calls cleanUp again either way.
        ctx.getDBContext().rollback();
        e.printStackTrace();
        Logger.getLogger("jsp.footer")
              .error("Performance: rollback", e);
      }
      finally {
        ctx.getDBContext().cleanUp();
      }
      // This runs even when rendering threw, which pairs it with registerJSP above.
      FuzaoThread.unregisterThread();
    }

      // Perform jsp forwarding, if neccessary
      if ((null != ctx) && (null != ctx.getGUIContext()) && (ctx.getGUIContext().isJSPForwardSet())) {
        StringBuffer sb = new StringBuffer("");

        HashMap params = ctx.getGUIContext().getJSPForwardParams();

        if ((null != params) && (params.size() > 0)) {
            int i = 0;
            // Entries are joined as a query string: the first uses "?" and the rest "&". For
            // example {a=1, b=2} gives "?a=1&b=2", with the order following the HashMap iteration.
            // Names and values are appended exactly as stored.
            for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry)it.next();
                String name = (String)entry.getKey();
                String value = (String)entry.getValue();
                if (i == 0) {
                    sb.append("?").append(name).append("=").append(value).append("");
                }
                else {
                    sb.append("&").append(name).append("=").append(value).append("");
                }
                i++;
            }
        }

        // The query text is encoded as UTF-8 bytes and then read back as ISO8859-1, so each UTF-8
        // byte becomes one char. A two-byte character therefore becomes two chars.
        String url = ctx.getGUIContext().getJSPForwardURL() + new String(sb.toString().getBytes("UTF-8"), "ISO8859-1");
        // Clearing the stored URL keeps the next request in this session from forwarding again.
        ctx.getGUIContext().setJSPForwardURL(null);
        // The buffer is cleared so the rendered help page does not precede the forwarded page's
        // output.
        out.clear(); pageContext.forward(url);
        break;
      }
    }
      out.write("\n");
      out.write("\n");
      out.write("\n");
      } while (false);
      } catch (Throwable t) {
          // Any throwable not handled inside reaches this catch. Buffered output is discarded
          // before the container's page-exception handling runs, and the finally block always
          // releases the page context.
          if (out != null && out.getBufferSize() != 0)
            out.clearBuffer();
          if (pageContext != null) pageContext.handlePageException(t);
      } finally {
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
      }
  }
}
