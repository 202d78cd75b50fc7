/*
 * Serves a fixed help page on exporting a catalog through syndication, wrapped in the session,
 * security and bookkeeping steps around a page body. _jspService gets a page context, then takes
 * the session-scoped context bean or creates one. It re-initialises the bean when a login
 * parameter arrives and forwards to the login page when the security context is not valid.
 * Otherwise it registers the thread, starts a performance timer, checks view access, writes the
 * help HTML, and in a finally block ends the timer and commits or rolls back the database context.
 * A forward URL left pending on the GUI context then replaces the page output.
 */
package help.syndication;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.error.AustinException;
import common.help.HelpTools;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.util.FuzaoThread;
import common.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

public class export_catalog_syndication_help extends HttpJspBase {

/**
 * Page key for this page: the page URL, page id, Austin-only flag and current submenu are all
 * looked up from the context with this value.
 */
static int subMenu = ResourceList.HELP_SYSTEM_EXPORT_CATALOG; 

    static final String cvsHeader ="$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/syndication/export_catalog_syndication_help.jsp#1 $";
    static final String cvsTagName="$Name:  $";

  /**
   * Static one-time flag for _jspx_init, checked twice around a lock in _jspService so the lock is
   * taken only until the first request has set it.
   */
  private static boolean _jspx_inited = false;

  /**
   * Empty init hook, so the first-request setup only costs taking the lock and setting the flag.
   */
  public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
  }

  /**
   * Runs the whole request. The outer try hands any escaping Throwable to the page context's error
   * handling, and its finally always releases tag handlers and the page context, even on the early
   * returns after a forward.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {
    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    Object page = null;
    JspWriter out = null;
    Object config = null;
    export_catalog_syndication_help _jspx_ee_1 = this;
    Object exception = null;
    // Tag handlers pushed here are released in reverse push order by the outer finally.
    Stack _jspx_tagstack = new Stack();

    try {
      // Double-checked test: the unlocked read skips the lock once initialised, and the second
      // read inside the lock stops two first requests from both running init.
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
            // Requests a session, an 8192-character buffer and autoflush. The buffer is what lets
            // out.clear() drop written markup before a forward, as long as it has not yet been
            // flushed.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                        "", true, 8192, true);
        javax.servlet.ServletContext application = pageContext.getServletContext();
        javax.servlet.ServletConfig sconfig = pageContext.getServletConfig();
        session = pageContext.getSession();
        out = pageContext.getOut();
    // Writes a fixed HTML comment banner ahead of all page markup.
    out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Corp.\n--> \n\n");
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
    // The page content depends on the session's login state, so these three headers tell browsers
    // and proxies not to reuse a cached copy.
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");
    out.write("\n\n");
    out.write("\n\n");
    // Replaces the ISO-8859-1 content type set before the page context with the charset from the
    // shared constant.
    response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);
    out.write("\n");

      common.context.AustinContext ctx = null;

    // Locking on the session makes the lookup and creation of the context bean atomic for
    // concurrent requests of one session, so each session keeps a single bean instead of one
    // request overwriting another's.
    synchronized(session) {
        ctx =  (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
            try {
                // Created by class name through the bean loader of this page's class loader, then
                // stored in session scope below, so later pages of the session reuse it.
                ctx = (common.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
            }
            catch (ClassNotFoundException exc) {
                // Both failures leave the page through the outer catch, which passes them to
                // handlePageException.
                throw new InstantiationException(exc.getMessage());
            }
            catch (Exception exc) {
                throw new ServletException(" Cannot create bean of class "+"common.context.AustinContext", exc);
            }

            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
    }

    out.write("\n");


    FuzaoRequest fzRequest = new FuzaoRequest(request);
    // A non-null value from checkString marks a login submission. The context is re-initialised
    // from the request before the validity test, so a fresh login can pass it on this same
    // request.
    String loginStr = StringUtils.checkString((String)fzRequest.getParameter("trigo_login"),null);

    if (null != loginStr) {
      ctx.initializeContextFromRequest(fzRequest);
    }
    
    
    
    // Invalid security context: a return URL is recorded, the buffer is dropped and the request
    // goes to the login page. The return sits before the inner try, so the timer, thread
    // registration and database finally block are not run on this path.
    if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {

      String currentURL = null;
      if((subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER 
            || null != loginStr)) {
         // Return URL is the request URI plus "?" plus the query string, for example "/a.jsp" and
         // "x=1" give "/a.jsp?x=1". On other pages currentURL stays null, so any earlier stored
         // forward URL is cleared.
         currentURL = fzRequest.getRequestURI() + "?" + fzRequest.getQueryString();
      }
      ctx.getGUIContext().setJSPForwardURL(currentURL);
      out.write("\n");
      out.clear();
      pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
      return;
    }
     
    try {
      // Registration is paired with FuzaoThread.unregisterThread at the end of the finally block
      // below, which also runs if the page body throws.
      FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
      // The timer label "Page::" plus the page URL must match the one passed to end() in the
      // finally block, so both build it the same way.
      ctx.getPerfLog().reset();
      ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));
      // True only when subMenu is none of the excluded pages and the security context denies the
      // action whose id is the page id followed by "__view". For page id P, the action checked is
      // "P__view".
      boolean invalid = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
          subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
          ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")) != true &&
          subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
          subMenu != ResourceList.PAGE_OBJ_RENDERER &&
          subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
          subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
      // An Austin-only page also counts as invalid when the context is not Austin.
      invalid = ( invalid || (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin()) );
      //if it a help page then don't invalidate ctx
      if(invalid && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
        ctx.setValid(false);

      // Records this page as the current submenu on the GUI context.
      ctx.getGUIContext().setCurrentSubMenu(subMenu);
      String systemId = String.valueOf(ctx.getCompanyId());

    out.write("\n\n");
    out.write("\n");
    out.write("\n");
    out.write("\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");
    // Only the heading comes from the localized message resources. The help body written below is
    // fixed text.
    out.print(ctx.getMessage(ResourceList.GENERAL_INFO_HELP_INTRO).toString());
    out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
    // Action URL for the search form, built by HelpTools for the help search page.
    out.print(HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
    out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
    out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><br><p>How can I export a catalog?</p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n<br>\nLook into <b>Syndication</b>.\n<br>\n<br>\nSyndication is the method that a supplier uses to distribute their product catalog to customers.\nNorthwind allows the supplier to connect to multiple marketplaces with multiple catalogs using a\nsingle repository of data within Northwind.\n<br>\n<br>\nThe console is the center of operations for the Syndication module.  From here, the user can\nview all previously created and saved catalog syndications.  Syndication is composed of a file\ntransfer protocol, a catalog name, a catalog to marketplace specification mapping, the output\nfile type and a regular schedule when it will be run automatically.\n<br>\n<br>\n<b>Add a New Syndication</b><br>\nAdding a new distribution to a marketplace is started by clicking on the new button at the bottom\nof the console screen.  A new syndication is composed of the following ten (10) components:\n<br>\n<br>\n<ul>\n<li>Destination Marketplace\n<li>Catalog to Distribute\n<li>Catalog Version\n<li>Category Tree\n<li>Syndication Type\n<li>Catalog to Marketplace Specification Map\n<li>Group of Items\n<li>Schedule for Upload\n<li>Catalog Distribution Destinations\n<li>Catalog Export Script (Customer on a Marketplace or eProcurement Application)\n</ul>\nAll of these items detail exactly which set of catalog items to syndicate, when to create it\nand in what format.  The following details each of the individual components within the syndication.\n<br>\n<br>\n<b>Destination Marketplace </b><br>\nThe marketplace specification is used to define the exact requirements of the destination\nmarketplace.  The specification itself dictates the format, length and necessity of each field\nof data that will eventually be sent to the marketplace or eProcurement application.  By selecting\nthe correct specification, the user ensures that the file that will be generated will adhere to the\nmarketplaces requirements.\n<br>\n<br>\nThe marketplace specification is similar to both the file specification and the catalog\nspecification, both of which are defined by the user. A marketplace specification, however,\nis both defined and maintained by Northwind. This allows users to be more focused on maintaining their\nown Aggregation and Content Management needs. This interface allows the only allows the user\nselect a named marketplace specification.<br><br>\n<b>Catalog to Distribute</b><br>\nHere, the user specifies the catalog to be syndicated. The user can select any of the\npreviously created catalogs, or he or she can create a new catalog to syndicate. Typically,\nthe catalog selected for syndication to a specific customer on a marketplace will be a\ncustomer-specific (child) catalog. That is, it will only include information that is specific\nto particular customers. This information might include data such as pricing, contract effective\ndates and customer product IDs. Using the catalog to marketplace specification map detailed in\none of the sections below, Northwind can syndicate data from both the master and child catalogs.<br><br>\n<b>Catalog Version</b><br>\nNot only does the user have the opportunity to select the catalog to be syndicated, they also\nmay select the version of the catalog.  Northwind automatically saves every version of every catalog\nthat is uploaded and modified through Content Management. It also creates versions when a feed\nor a syndication is run using this catalog. This feature allows a user can syndicate an older\nversion of the same catalog in the event that, for example, some items were added to a catalog\nthat are not supposed to be sent to a particular customer.<br><br>\n<b>Category Tree</b><br>\nThis feature allows a user to syndicate each item\u00c2\u0092s categorization within one of the selected\ncatalog\u00c2\u0092s category trees.  Although selecting the category tree itself will determine which\ncategories will be syndicated, it does not ensure that the categories themselves are sent with\nthe output file.  The categories themselves must be included as part of this syndication\u00c2\u0092s catalog\nexport script, which will be discussed later within this document.  The catalog export script\nrequires configuration by a Northwind employee and the output file will not include categories unless\nit has been written into the catalog export script.<br><br>\n<b>Syndication Type</b><br>\nBy selecting the syndication type, Northwind provides the user with option of selecting whether\nto syndicate an entire catalog versus simply an update to the catalog.  Some marketplaces and\neProcurement applications support allowing suppliers to send updates to catalog data rather than\nan entire new catalog to replace an older version.  When selecting the syndication type, the user\nhas two choices.  They are \"Items of that version\" and \"Difference with an older version.\"\nThe \"Items of that version\" represents a syndication that would include all of the items within\nthe catalog, while \"Difference with an older version\" is only the items that have been added\nor modified when compared to an older version of the catalog.\n<br>\n<br>\nIf the user selects \"Difference with an older version,\" he or she must now select the older\nversion of the catalog that will determine the group of items based on the differences in terms\nof additions and modifications between the selected versions.<br><br>\n<b>Catalog to Marketplace Specification Map</b><br>\nSince both the source of the data (catalog) and its destination has been selected (marketplace),\nthe user must now decide which data is to be mapped to which fields. This mapping, similar to\na file to catalog specification mapping, is created by matching the fields of data in the catalog\nspecification with those in the marketplace specification using a series of pull down menus. This\nmapping, however, differs from the file to catalog map in that it allows you to map data from both\nthe master and child catalogs if a catalog that uses a link catalog specification is being\nsyndicated. Northwind allows the user to use or modify existing data maps (if one has already been\nbuilt), or to create new data maps.<br><br>\n<b>Group of Items</b><br>\nThe user is also permitted to select a group of items from the entire catalog to push to the\nspecified customers on the specified marketplace. The user can use the Basic or Advanced\nSelection features from the Content Management module. While building the syndication, it is\npossible to use or modify a previously built item selection, or the use can create a new item\nselection.  For more on this functionality, please refer to the Item Selection section of the\nContent Management documentation.<br><br>\n<b>Schedule for Upload</b><br>\nHere, the user can schedule the syndication to run automatically. The user must select the\ntime, date, frequency (one time only, weekly, daily, hourly), and description (a name to be\nused for reference) of the upload.  The user can also choose to skip the scheduling process\nin order to keep the upload process completely manual.<br><br>\n<b>Catalog Distribution Destinations</b><br>\nA catalog, once syndicated, can be sent out to multiple destinations for purposes of approval\nand/or verification.  The distribution component of a syndication allows a user to select the\ndestinations to which the catalog is to be sent.  The catalog can be sent out in the form of\nan email (in the body of the email), ftp, or via XML Connect to a specific trading partner.<br><br>\n<b>Catalog Export Script</b><br>\nEven though a supplier may be syndicating to multiple customers on a specific eProcurement\nplatform such as Ariba or Commerce One, many times each customer on those platforms want the\ndata sent to them in a slightly different format.  The catalog export script allows for\ncustomization of the data that is to be included in that output file.  A script is created, saved\nand named for individual customers based on their specific needs by Northwind.  When trying to decide\nwhich script to choose when creating a syndication, look for the script that includes the name of\nthe customer that the file is to be sent to. The export scripts are built entirely by and\nmaintained at Northwind.<br>\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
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
    
    }catch(Throwable problem) {
    // Default error output is a script that sends the top window to the static error page URL. It
    // is replaced below by a stack trace display only when that is enabled.
    String error = "<script language=\"JavaScript\">\n"+
        "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + 
      "</script>\n";

      try {
        // AustinException instances are not logged here; any other Throwable is logged with its
        // stack trace under the "jsp.footer" logger.
        if (!(problem instanceof AustinException)) {
          Logger.getLogger("jsp.footer").error("Not an AustinException",problem);
        }
        // Detail is shown only when the "exception_visible" setting equals exactly "true" and the
        // context is Austin. A missing setting reads as "", which turns it off.
        boolean showerror = "true".equals(common.util.Configuration.getValue("exception_visible","")) && ctx.isAustin();
        if( showerror ) {
           // Captures the stack trace as text in a growable char buffer (initial size 1000) so
           // UtilBean can render it into the page.
           CharArrayWriter cbuf = new CharArrayWriter(1000);
           PrintWriter writer = new PrintWriter(cbuf);
           problem.printStackTrace(writer);
           error = UtilBean.showError(ctx, cbuf.toString());
           writer.close();
        }
      } catch( Throwable th ) {
      } finally {
        out.println(error);
      }
    }finally {
        // Runs after both normal rendering and a caught page error. Database cleanup comes first,
        // then the timer is ended, and the performance log is dumped between useTransaction and
        // commit. Any failure in this sequence rolls back, and cleanUp runs again in all cases.
        try{
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
        }catch(Throwable thrown){
            ctx.getDBContext().rollback();
            thrown.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", thrown);
        }finally {
            ctx.getDBContext().cleanUp();
        }FuzaoThread.unregisterThread();
    }

    // A forward URL set on the GUI context during the request takes over the response. Its
    // parameters become a query string, for example entries a=1 and b=2 give "?a=1&b=2". Pair
    // order follows HashMap iteration and is not fixed.
    if(null != ctx && null != ctx.getGUIContext()
      && ctx.getGUIContext().isJSPForwardSet()) {
      StringBuffer parameterList = new StringBuffer();
      HashMap paramList = ctx.getGUIContext().getJSPForwardParams();
      if(null != paramList && paramList.size() > 0) {
        String paramName;
        String paramValue;
        Map.Entry<String, String> entry;
        int i = 0;
        for(Iterator<Map.Entry<String, String>> it = paramList.entrySet().iterator();
                                                        it.hasNext(); i++) {
          entry = it.next();
          paramName = entry.getKey();
          paramValue = entry.getValue();
          // The first pair gets "?" and every later pair gets "&". Names and values are appended
          // as stored.
          if(i == 0)
            parameterList.append("?").append(paramName).append("=").append(paramValue).append("");
          else
            parameterList.append("&").append(paramName).append("=").append(paramValue).append("");
        }
      }
      // The parameter string is encoded to UTF-8 bytes, and each byte is then read back as one
      // ISO-8859-1 character. ASCII stays unchanged, while "é" (bytes C3 A9) becomes the two
      // characters "Ã©".
      String forwardURL = new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL())
                        .append(new String(parameterList.toString().getBytes("UTF-8"), "ISO8859-1"))
                        .toString();
      // Cleared before forwarding so the stored forward is used only once and is not repeated by a
      // later page of the session.
      ctx.getGUIContext().setJSPForwardURL(null);
      // Drops the help markup still in the buffer so the response carries only the forwarded page.
      out.clear();
      pageContext.forward(forwardURL);
      return;
    }
     
    out.write("\n");
    out.write("\n");
    out.write("\n");
  } catch (Throwable t) {
    // clearBuffer is only called on a buffered writer, since with a buffer size of 0 there is
    // nothing to clear.
    if (out != null && out.getBufferSize() != 0)
      out.clearBuffer();
    if (pageContext != null) pageContext.handlePageException(t);
  } finally {
    while(!_jspx_tagstack.empty()) ((Tag)_jspx_tagstack.pop()).release();
    // Returns the page context to the factory on every path, including the early returns after
    // forwards.
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
  }
}
