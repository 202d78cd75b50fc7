/*
 * Serves a JavaScript script, under an HTML content type, that defines the handler objects and
 * factories for three left-pane tree explorers: catalogs, category trees and organizations. Each
 * request first makes sure a one-time init hook has run, then obtains a page context and its
 * writer. It fetches or creates a session-scoped context bean, then streams fixed script text. A
 * few web action and form names are spliced into that text with print calls. Any failure clears
 * buffered output and is passed to the page context's exception handling, and the page context is
 * always released at the end.
 */
package js;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.context.AustinContext;

import java.beans.Beans;
import java.io.IOException;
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
 * Servlet whose only request work is in _jspService; the constructor and static block do nothing.
 */
public class LeftPaneCatalogExplorer extends HttpJspBase {


  static {
  }
  public LeftPaneCatalogExplorer( ) {
  }

  /**
   * Static, so one flag is shared by every instance of this servlet in the class loader; once
   * true, _jspx_init is not called again.
   */
  private static boolean _jspx_inited = false;

  /**
   * Init hook with an empty body; _jspService calls it at most once per class, guarded by
   * _jspx_inited.
   */
  public final void _jspx_init() throws JspException {
  }

  /**
   * Handles each request; output goes through the page context's writer, not straight to the
   * response.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse  response)
	throws IOException, ServletException {

   // Kept null until assigned so the catch and finally blocks can tell how far setup got before a
   // failure.
   JspFactory _jspxFactory = null;
   PageContext pageContext = null;
   HttpSession session = null;
   JspWriter out = null;
   Object page = this;
   JspWriter _jspx_out = null;


  // Any tag handlers pushed here during the request are popped and released in the finally block.
  Stack __jspx_tagStack = new Stack();


    try {
      // Checks the flag once without a lock and again inside it, so concurrent first requests run
      // _jspx_init only once while later requests skip the lock.
      if (!_jspx_inited) {
        synchronized (this) {
          if (!_jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      _jspxFactory = JspFactory.getDefaultFactory();
      // Must come before the page context creates its writer, so that the writer encodes in
      // ISO-8859-1.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Arguments after the response are: an empty error page URL, session required, an
      // 8192-character buffer, and auto-flush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      // Non-null here because the page context was asked to join or create a session; the
      // synchronized block below relies on that.
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

// The text is a run of // line comments, so it is valid JavaScript and does nothing when the
// browser runs the script.
out.write("// IBM Confidential\n// OCO Source Materials\n// 5724-I68.\n// (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n// US Government Users Restricted Rights - Use, duplication or disclosure \n// restricted by GSA ADP Schedule Contract with IBM Corp.\n\n");


      AustinContext ctx = null;
      boolean _jspx_becomeTop = false;

      // Page bean "ctx" is created once and shared through the page context
      synchronized (session) {
        // Scope 3 is the session scope. The lookup and any creation happen under the session lock,
        // so two parallel requests in the same session cannot each create and store a separate
        // bean.
        ctx = (AustinContext)pageContext.getAttribute("ctx", 3);
        if ( ctx == null ){
          _jspx_becomeTop = true;
          try {
            // Loads the bean with this servlet's class loader, so the class must be visible to
            // that loader.
            ctx = (AustinContext)Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
          }
          catch (ClassNotFoundException exc) {
            // This exception is thrown inside the outer try, so the catch-Throwable block below
            // sends it to handlePageException like any other failure.
            throw new InstantiationException(exc.getMessage());
          } catch (Exception exc) {
            // Any other instantiation failure is wrapped with a fixed message; it also ends up in
            // the outer catch.
            throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
          }
          // Stored only when newly created; later requests in the same session find it at the
          // lookup above and reuse it.
          pageContext.setAttribute("ctx", ctx, 3);
        }
      }

      

// These writes emit only blank lines before the script body.
out.write("\n\n");


out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");


out.write("\n\n");


// Starts the script. A check-box menu item's checked state is true when the explorer is in list
// view, and its action toggles the view mode. The base handler object follows. editItem builds a
// loading message from the explorer's lower-case item name and passes the explorer's edit function
// to openInRightPane. Errors are shown with alert, not rethrown. The script text for
// editCategory's action stops just before the call name, which comes from the next print.
out.write("\n\nfunction ToggleTreeViewMenuItem(ctgExplorer)\n{\n    this.ctgExplorer = ctgExplorer;\n    this.checked = (this.ctgExplorer.mode == CatalogExplorer.LIST_VIEW);\n}\n\n/* i18n_comments_out by kdoe, 2004-07-17\nToggleTreeViewMenuItem.prototype = new CheckBoxMenuItem(CATEGORY_INFO_LIST_VIEW_JS,\n                                                        true,\n                                                        function () {\n                                                            this.ctgExplorer.toggleViewMode();\n                                                        });\n*/\n\nToggleTreeViewMenuItem.prototype = new CheckBoxMenuItem(LEFTPANECATALOGEXPLORER.LIST_VIEW_JS,\n                                                        true,\n                                                        function () {\n                                                            this.ctgExplorer.toggleViewMode();\n                                                        });\n\n\nfunction LeftPaneCatalogExplorerHandlers()\n{\n}\n\nLeftPaneCatalogExplorerHandlers.prototype.editItem =\n    function (explorer, ctgId, itmId, ctrId, verId, catId, pk) {\n        try\n        {\n        \t// i18n_comments_out by kdoe, 2004-07-17\n            //var msg = GENERAL_INFO_TRIGO_LOADING_YOUR_JS + explorer.itemNameLowerCase + \".\";\n\t\t\tvar msg = LEFTPANECATALOGEXPLORER.TRIGO_LOADING_YOUR_JS + explorer.itemNameLowerCase + \".\";\n\t\t\t\n            var action = explorer.getEditItemFunction (ctgId, itmId, ctrId, verId, catId);\n            openInRightPane(action, msg);\n        }\n        catch(e)\n        {\n            alert(e);\n        }\n    };\n\nLeftPaneCatalogExplorerHandlers.prototype.editCategory =\n    function (explorer, ctrId, catId, verId) {\n        try\n        {\n        \t// i18n_comments_out by kdoe, 2004-07-17\n            //var msg = GENERAL_INFO_TRIGO_LOADING_CATEGORY_JS;\n            var msg = LEFTPANECATALOGEXPLORER.TRIGO_LOADING_CATEGORY_JS;\n            \n            var action = function () {\n                ");
      // Splices in the name of the function the emitted editCategory action calls.
      out.print("editcategoryindataentryscreen_webaction");
out.write(" (document.");
      // Together with the surrounding writes, this yields editcategoryindataentryscreen_webaction
      // (document.editcategoryindataentryscreen_webaction_form, ctrId, catId, verId, '0') in the
      // script.
      out.print("editcategoryindataentryscreen_webaction_form");
// Ends editCategory and begins listItems, whose action calls a web action with catId, ctgId,
// selId, ctrId and verId. It then defines the catalog context menus: catalog-level, category,
// item-count and item. Each builds an array of menu item objects and hands it to showMenu.
out.write(",\n                          ctrId,\n                          catId,\n                          verId,\n                          '0');\n            };\n\n            openInRightPane(action, msg);\n        }\n        catch(e)\n        {\n            alert(\"Error in editCategory: \" + e);\n        }\n    };\n\nLeftPaneCatalogExplorerHandlers.prototype.listItems = function (explorer, catId, ctgId, selId, ctrId, verId) {\n      try{\n          var action = function () {\n                  ");
      out.print("catitemlist_webaction");
// Gives document.catitemlist_webaction_form as the first argument of the list action.
out.write("(document.");
      out.print("catitemlist_webaction_form");
// Defines a shared catalog handler instance and a factory that initializes a CatalogExplorer with
// Module.moduleId++. Each explorer made this way gets a new id and shares that one handler object.
// The category-tree handlers inherit every base method through their prototype and override only
// the catalog-level and category menus.
out.write(", catId, ctgId, selId, ctrId, verId);\n          };\n\n          openInRightPane(action);\n      }\n      catch(e){alert(e);}\n};\n\n\nLeftPaneCatalogExplorerHandlers.prototype.showCtxMenu =\n    function (ctgExplorer) {\n        var menuItems =\n        [\n//         new ToggleTreeViewMenuItem(ctgExplorer),\n//        new MenuSeparator(),\n        new RichSearchMenuItem(ctgExplorer, getFrame(\"rightframe\")),\n        new EditCatalogAttributesMenuItem(ctgExplorer, getFrame(\"rightframe\")),\n        new EditCategoryTreeAttributesMenuItem(ctgExplorer, getFrame(\"rightframe\")),\n        new CatalogActivityMenuItem(ctgExplorer, getFrame(\"rightframe\")),\n        new EditCatalogViewsMenuItem(ctgExplorer, getFrame(\"rightframe\")),\n        new ViewCatalogInheritanceRulesMenuItem(ctgExplorer, getFrame(\"rightframe\")),\n        new MenuSeparator(),\n        new PreviewCatalogMenuItem(ctgExplorer, getFrame(\"rightframe\")),\n        new SearchCatalogMenuItem(ctgExplorer, getFrame(\"rightframe\")),\n        new CatDifferencesMenuItem(ctgExplorer, getFrame(\"rightframe\")),\n        new FeedsMainMenuItem(ctgExplorer, getFrame(\"rightframe\")),\n        new SyndicationMainMenuItem(ctgExplorer, getFrame(\"rightframe\")),\n        new CatRollbackMenuItem(ctgExplorer, getFrame(\"rightframe\"))];\n        showMenu(menuItems);\n    };\n\n\n\nLeftPaneCatalogExplorerHandlers.prototype.showCategoryCtxMenu =\n    function(explorer, node) {\n        var catId = node.obj.id;\n        var isLeaf = node.obj.isLeafCategory();\n\n        var menuItems = [\n        new AddItemMenuItem(explorer, node),\n        new AddCategoryMenuItem(explorer, node),\n        new MenuSeparator(),\n        new CutCategoryMenuItem(node),\n        new CopyCategoryMenuItem(node),\n        new PasteCategoryMenuItem(node),\n        new InsertCategoryMenuItem(node),\n        new RemoveCategoryMenuItem(node),\n        new DeleteCategoryMenuItem(node),\n//        new MenuSeparator(),\n//        new BrowseInListViewMenuItem(node),\n        new MenuSeparator(),\n        new RefreshCategoryMenuItem(node)];\n\n        showMenu(menuItems);\n    };\n\nLeftPaneCatalogExplorerHandlers.prototype.showItemCountCtxMenu =\n    function (explorer, node) {\n        var menuItems = [new EditAllMenuItem(node, getFrame(\"rightframe\"))];\n        showMenu(menuItems);\n    };\n\nLeftPaneCatalogExplorerHandlers.prototype.showItemCtxMenu =\n    function (explorer, node) {\n        var menuItems  = [\n        new CutItemMenuItem(node),\n        new CopyItemMenuItem(node),\n        new InsertCategoryMenuItem(node),\n        new RemoveItemMenuItem(node),\n        new DeleteItemMenuItem(node)];\n\n        showMenu(menuItems);\n    };\n\nLeftPaneCatalogExplorerHandlers.prototype.destroy =\n    function () {\n        this.container.remove();\n    };\n\n\nLeftPaneCatalogExplorerHandlers.instance = new LeftPaneCatalogExplorerHandlers();\n\nfunction LeftPaneCatalogExplorer()\n{\n}\n\nLeftPaneCatalogExplorer.newInstance =\n    function (name) {\n        var ctgExplorer = new CatalogExplorer();\n        ctgExplorer.init(Module.moduleId++, name);\n        ctgExplorer.setHandlers(LeftPaneCatalogExplorerHandlers.instance);\n        return ctgExplorer;\n    };\n\n\nfunction LeftPaneCategoryTreeExplorer()\n{\n}\n\nfunction LeftPaneCategoryTreeExplorerHandlers()\n{\n}\n\nLeftPaneCategoryTreeExplorerHandlers.prototype = new LeftPaneCatalogExplorerHandlers();\n\nLeftPaneCategoryTreeExplorerHandlers.prototype.showCtxMenu = function (ctgExplorer) {\n    var menuItems = [//new ToggleTreeViewMenuItem(ctgExplorer),\n                     new EditCategoryTreeAttributesMenuItem(ctgExplorer, getFrame(\"rightframe\"))];\n    showMenu(menuItems);\n};\n\nLeftPaneCategoryTreeExplorerHandlers.prototype.showCategoryCtxMenu = function(ctgExplorer, node) {\n    var catId = node.obj.id;\n\n");
// Emits a JavaScript block comment that the browser skips; the menu that actually runs is written
// next.
out.write("\t/* i18n_comments_out by kdoe, 2004-07-17\n    var menuItems = [new AddCategoryMenuItem(ctgExplorer, node, GENERAL_INFO_ADD_CATEGORY_JS),\n                     new MenuSeparator(),\n                     new CutCategoryMenuItem(node),\n                     new CopyCategoryMenuItem(node),\n                     new PasteCategoryMenuItem(node),\n                     //new InsertCategoryMenuItem(node),\n                     new RemoveCategoryMenuItem(node),\n                     new DeleteCategoryMenuItem(node),\n//                     new MenuSeparator(),\n//                     new BrowseInListViewMenuItem(node),\n                     new MenuSeparator(),\n                     new RefreshCategoryMenuItem(node)];\n\t*/\n");

// Category-tree nodes get no add-item or insert entries, unlike catalog category nodes. The
// category-tree factory mirrors the catalog one with its own shared handler. Organization handlers
// also inherit from the base and replace the catalog-level menu with just the two attribute
// editors.
out.write("\t\n    var menuItems = [new AddCategoryMenuItem(ctgExplorer, node, LEFTPANECATALOGEXPLORER.ADD_CATEGORY_JS),\n                     new MenuSeparator(),\n                     new CutCategoryMenuItem(node),\n                     new CopyCategoryMenuItem(node),\n                     new PasteCategoryMenuItem(node),\n                     //new InsertCategoryMenuItem(node),\n                     new RemoveCategoryMenuItem(node),\n                     new DeleteCategoryMenuItem(node),\n//                     new MenuSeparator(),\n//                     new BrowseInListViewMenuItem(node),\n                     new MenuSeparator(),\n                     new RefreshCategoryMenuItem(node)];\n                     \n                     \n    showMenu(menuItems);\n};\n\n\nLeftPaneCategoryTreeExplorerHandlers.instance = new LeftPaneCategoryTreeExplorerHandlers();\n\nLeftPaneCategoryTreeExplorer.newInstance =\n    function (name) {\n        var ctrExplorer = new CategoryTreeExplorer();\n        ctrExplorer.init(Module.moduleId++, name);\n        ctrExplorer.setHandlers(LeftPaneCategoryTreeExplorerHandlers.instance);\n        return ctrExplorer;\n    };\n\n\nfunction LeftPaneOrganizationExplorer()\n{\n}\n\nfunction LeftPaneOrganizationExplorerHandlers()\n{\n}\n\nLeftPaneOrganizationExplorerHandlers.prototype = new LeftPaneCatalogExplorerHandlers();\n\n\n// Some different choices for orgs\nLeftPaneOrganizationExplorerHandlers.prototype.showCtxMenu = function (explorer) {\n    var menuItems = [new EditCatalogAttributesMenuItem(explorer, getFrame(\"rightframe\")),\n                     new EditCategoryTreeAttributesMenuItem(explorer, getFrame(\"rightframe\"))];\n    showMenu(menuItems);\n};\n\n\nLeftPaneOrganizationExplorerHandlers.prototype.showCategoryCtxMenu = function(explorer, node) {\n    var catId = node.obj.id;\n    \n    ");
// Another JavaScript block comment with no effect when the script runs; the live organization menu
// follows.
out.write("/* i18n_comments_out by kdoe, 2004-07-17\n    var menuItems = [new AddCategoryMenuItem(explorer, node, CATEGORY_INFO_ADD_ORGANIZATION_JS),\n                     new AddUserMenuItem(node),\n                     new MenuSeparator(),\n                     new CutCategoryMenuItem(node),\n                     new CopyCategoryMenuItem(node),\n                     new PasteCategoryMenuItem(node),\n                     //new InsertCategoryMenuItem(node),\n                     new RemoveCategoryMenuItem(node),\n                     new DeleteCategoryMenuItem(node),\n                     new MenuSeparator(),\n                     new RefreshCategoryMenuItem(node)];\n\t*/\n");

// For organization items, the menu adds set-active when node.obj.isDisabled is true and
// set-inactive otherwise. listItems opens a users page URL instead of a web action: catId 5 and
// ctrId 2 give "/administration/display_users.jsp?organization_id=5&organization_tree_id=2". The
// item-count menu is emptied, so it shows nothing for organizations.
out.write("\t\n    var menuItems = [new AddCategoryMenuItem(explorer, node, LEFTPANECATALOGEXPLORER.ADD_ORGANIZATION_JS),\n                     new AddUserMenuItem(node),\n                     new MenuSeparator(),\n                     new CutCategoryMenuItem(node),\n                     new CopyCategoryMenuItem(node),\n                     new PasteCategoryMenuItem(node),\n                     //new InsertCategoryMenuItem(node),\n                     new RemoveCategoryMenuItem(node),\n                     new DeleteCategoryMenuItem(node),\n                     new MenuSeparator(),\n                     new RefreshCategoryMenuItem(node)];\n\t\n    showMenu(menuItems);\n};\n\nLeftPaneOrganizationExplorerHandlers.prototype.showItemCtxMenu = function (explorer, node) {\n    var menuItems = [ new CutItemMenuItem(node),\n                      new CopyItemMenuItem(node),\n                      new RemoveItemMenuItem(node)];\n    //new DeleteItemMenuItem(node));\n    if (node.obj.isDisabled)\n    {\n        menuItems.push(new SetUserActiveMenuItem(node));\n    }\n    else\n    {\n        menuItems.push(new SetUserInactiveMenuItem(node));\n    }\n\n    showMenu(menuItems);\n};\n\n\n\nLeftPaneOrganizationExplorerHandlers.prototype.listItems = function (explorer, catId, ctgId, selId, ctrId, verId) {\n    try{\n           var action = \"/administration/display_users.jsp?organization_id=\" + catId + \"&organization_tree_id=\" + ctrId;\n           openInRightPane(action);\n      }\n       catch(e){alert(e);}\n};\n\nLeftPaneOrganizationExplorerHandlers.prototype.showItemCountCtxMenu = function (explorer, node) {\n};\n\nLeftPaneOrganizationExplorerHandlers.instance = new LeftPaneOrganizationExplorerHandlers();\n\nLeftPaneOrganizationExplorer.newInstance =\n    function (name) {\n        var orgExplorer = new OrganizationExplorer();\n        orgExplorer.init(Module.moduleId++, name);\n        orgExplorer.setHandlers(LeftPaneOrganizationExplorerHandlers.instance);\n        return orgExplorer;\n    };\n");
    } 
    catch (Throwable t) {
        // Drops buffered but unsent output so the error handling does not follow partial script
        // text; skipped when there is no writer or no buffer.
        if ( out != null && out.getBufferSize() != 0 )
        out.clearBuffer();
        // If the failure came before the page context existed, the throwable is not reported here
        // and the request just ends.
        if (pageContext != null) pageContext.handlePageException(t);
    }
    finally 
    {
        // Tag Handler Pool cleanup
        while (!__jspx_tagStack.empty()) {
            ((Tag)__jspx_tagStack.pop()).release();
        }
        
        // Runs after every request, successful or not, and hands the page context back to the
        // factory; skipped if the factory was never obtained.
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }

 
}
