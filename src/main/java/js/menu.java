/*
 * Builds, on each request, a browser script that defines menu-item constructors for catalog,
 * organization, spec and collaboration-area explorer trees, with server-side page URLs filled in
 * at the right places. The service method runs the one-time init hook and opens a page context.
 * Under the session lock it looks up, or creates and stores, the session-scoped AustinContext
 * named "ctx". It then writes the script in fixed pieces, putting a Tools.getURL(ctx, ...) result
 * or a numeric literal between pieces. On any failure the buffered output is cleared and the error
 * goes to the page context. Tags and the page context are released in finally.
 */
package js;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.menu.Tools;

import java.beans.Beans;
import java.io.IOException;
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
 * Request-handling page class; everything it sends is produced inside _jspService, and the only
 * state kept between requests is the static init flag below.
 */
public class menu extends HttpJspBase {

  /**
   * Static, so it is shared by every instance of this class in the class loader; once true, the
   * guarded block in _jspService no longer calls _jspx_init.
   */
  private static boolean _jspx_inited = false;

  /**
   * Init hook run from the guarded block the first time a request finds the flag false; it is
   * empty, so that first request does no extra work.
   */
  public final void _jspx_init() throws JspException {
  }

  /**
   * Writes the whole script for one request; the text is fixed except for the URLs and numbers
   * placed between the write calls.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {


    // These locals start as null before the try so that the catch and finally blocks can test
    // which of them were actually set before a failure.
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;

	
	// #1. Init Context
    AustinContext ctx = null; 

    // Stack of Tag handlers; the finally block pops and releases every Tag still on it, whatever
    // way the try block ends.
    Stack _jspx_TagStack = new Stack();

    try {
      // The flag is checked once without a lock so that later requests skip synchronization, and
      // checked again inside the lock so that two first requests arriving together run _jspx_init
      // only once.
      if (!_jspx_inited) {
        synchronized (this) {
          if (!_jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      // The default factory supplies the PageContext here and takes it back in the finally block.
      _jspxFactory = JspFactory.getDefaultFactory();
      // The content type and charset are set before getPageContext obtains the writer, so that the
      // charset is applied to the writer that the page context opens.
      response.setContentType("text/html;charset=UTF8");
      // The arguments are: no error page URL, a session is needed, an 8192-character buffer, and
      // autoFlush on. Because a session is requested, getSession below has one to return, and the
      // synchronized(session) block depends on that.
      pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      // All later output goes through this buffered JspWriter. With autoFlush on, it sends its
      // content to the client each time the 8192-character buffer fills.
      out = pageContext.getOut();
      _jspx_out = out;

      // These newlines go to the buffer before the context lookup, so they open the response body
      // ahead of the script text.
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
      out.write("\n");
      out.write("\n\n");
// Locking the session means concurrent requests from one browser session can't each create an
// AustinContext and overwrite the one the other stored.
synchronized (session) {
		// Reads the shared context from session scope; it supplies every URL and message that is
		// printed below.
		ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
		// A new context is made only when the session has none, so every later request in the same
		// session reuses the one stored here.
		if (ctx == null) {
			try {
				// Beans.instantiate creates the bean by class name through this class's loader. If
				// a serialized form of the bean is found as a resource, it loads that instead.
				Object tmpBean = (AustinContext) Beans.instantiate(
					(this.getClass().getClassLoader()),"common.context.AustinContext");
				ctx = (AustinContext)tmpBean;
			} catch (ClassNotFoundException exc) {
				throw new InstantiationException(exc.getMessage());
			} catch (Exception exc) {
				throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
			}
			// The context is stored while the lock is still held, so the next request in this
			// session finds it at the lookup above and does not create another.
			pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
		}
	}

      out.write("\n\n<!-- i18n_begin by pdurand, 2004-07-17 -->\n");
      // AddItemMenuItem opens the right frame. Its action is the data-entry page URL (printed
      // next) followed by doit=add_item and the node's category id, the tree's catalog and
      // category-tree ids, and quantity=1. For example, category 12, catalog 3 and tree 5 give
      // "...?doit=add_item&category_id=12&catalog_id=3&category_tree_id=5&quantity=1". The item is
      // disabled when the explorer refuses ACTION_ADD_ITEMS on the node.
      out.write("\n<!-- i18n_begin by pdurand, 2004-07-17 -->\n\n//\n//  Menu: Add Item\n//\nfunction AddItemMenuItem(ctgExplorer, node)\n{\n    this.target = \"rightframe\";\n    var catId = node.obj.id;\n    this.action = \"");
      // The URL is printed as it stands between the double quote that ends the previous piece and
      // the ?" that starts the next one, so it becomes part of a script string literal with no
      // escaping added here.
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ITEM_DATA_ENTRY));
      // The AddItem prototype label comes from MENU and the item shows a loading message in the
      // right pane. AddUserMenuItem takes its explorer from node.tree and builds a user-view
      // action with doit=new_user, the organization id and the tree id, gated by ACTION_ADD_ITEMS.
      // AddCategoryMenuItem keeps the explorer and the category id, replaces the text only when a
      // title is passed, and is gated by ACTION_ADD_CATEGORIES.
      out.write("?\" +\n        \"doit=add_item&category_id=\" + catId + \"&catalog_id=\" + ctgExplorer.tree.ctgId + \"&category_tree_id=\" + ctgExplorer.tree.ctrId + \"&quantity=1\";\n\n    this.disabled = !ctgExplorer.isActionAllowed(node, CatalogExplorer.ACTION_ADD_ITEMS);\n}\n\n/* i18n_comment_out by pdurand, 2004-07-17\nAddItemMenuItem.prototype =\n    new MenuItem(CATEGORY_INFO_ADD_ITEM_JS, function () {\n        var msg = GENERAL_INFO_LOADING_ITEM_TEMPLATE_JS;\n        openInRightPane(this.url, msg);\n    });\n*/\n\nAddItemMenuItem.prototype =\n    new MenuItem(MENU.ADD_ITEM_JS, function () {\n        var msg = MENU.LOADING_ITEM_TEMPLATE_JS;\n        openInRightPane(this.url, msg);\n    });\n\n\n//\n//  Menu: Add User\n//\nfunction AddUserMenuItem(node)\n{\n    this.target = \"rightframe\";\n    var ctgExplorer = node.tree.ctgExplorer;\n\n    this.action = \"");
      // The user-view page URL begins the AddUserMenuItem action string; the rest of the query is
      // appended in the browser from the node's ids.
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_USER_VIEW));
      out.write("?\" +\n        \"doit=new_user&organization_id=\" + node.obj.id + \"&organization_tree_id=\" + node.tree.ctrId;\n    var actionAllowed = ctgExplorer.isActionAllowed(node, CatalogExplorer.ACTION_ADD_ITEMS);\n    this.disabled = !actionAllowed;\n    //alert(\"this.disabled = \" + this.disabled + \", actionAllowed = \" + actionAllowed);\n}\n\n// i18n_comment_out by pdurand, 2004-07-17\n//AddUserMenuItem.prototype = new MenuItem(GENERAL_INFO_ADD_USER_JS);\nAddUserMenuItem.prototype = new MenuItem(MENU.ADD_USER_JS);\n\n//\n//  Menu: Add Category\n//\nfunction AddCategoryMenuItem(ctgExplorer, node, title)\n{\n    this.ctgExplorer = ctgExplorer;\n    this.catId = node.obj.id;\n    if(title)\n        this.text = title;\n    this.disabled = !ctgExplorer.isActionAllowed(node, CatalogExplorer.ACTION_ADD_CATEGORIES);\n}\n\n/* i18n_comment_out by pdurand, 2004-07-17\nAddCategoryMenuItem.prototype =\n    new MenuItem(CATEGORY_INFO_ADD_CATEGORY_JS,\n                 function() {\n                     var base = \"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CATEGORY_DATA_ENTRY));
      // The AddCategory handler builds its URL when clicked: base, then ctr_id from the explorer's
      // tree, add_parent_id from the saved category id, cat_add_type=ad, version_id from the
      // explorer, and doit=new_category&quantity=1. It opens the result in the right pane.
      // EditAllMenuItem keeps the node and the target frame and is disabled unless ACTION_EDIT_ALL
      // is allowed on the node.
      out.write("\";\n\n                     var parentId = this.catId;\n                     var ctrId = this.ctgExplorer.tree.ctrId;\n                     var verId = this.ctgExplorer.verId;\n                     // P9486 (long comment below)\n                     var msg = GENERAL_INFO_LOADING_CATEGORY_TEMPLATE_JS;\n                     openInRightPane(base + \"?ctr_id=\"+ctrId+\"&add_parent_id=\"+parentId+\"&cat_add_type=ad&version_id=\"\n                                     + verId + \"&doit=new_category&quantity=1\", msg);\n                 });\n*/\n\nAddCategoryMenuItem.prototype =\n    new MenuItem(MENU.ADD_CATEGORY_JS,\n                 function() {\n                     var base = \"");
      // The category data-entry URL becomes the handler's base string, and the add-category query
      // is appended to it.
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CATEGORY_DATA_ENTRY));
      // The add-category handler reads its ids from the menu item and its explorer each time it is
      // clicked, not when it is built, so it uses the values current at click time.
      out.write("\";\n\n                     var parentId = this.catId;\n                     var ctrId = this.ctgExplorer.tree.ctrId;\n                     var verId = this.ctgExplorer.verId;\n                     // P9486 (long comment below)\n                     var msg = MENU.LOADING_CATEGORY_TEMPLATE_JS;\n                     openInRightPane(base + \"?ctr_id=\"+ctrId+\"&add_parent_id=\"+parentId+\"&cat_add_type=ad&version_id=\"\n                                     + verId + \"&doit=new_category&quantity=1\", msg);\n                 });\n\n//\n//  Menu: View Item in MultiEdit\n//\nfunction EditAllMenuItem(node, frame)\n{\n    this.node = node;\n    this.frame = frame;\n    var ctgExplorer = node.tree.ctgExplorer;\n    this.disabled = !ctgExplorer.isActionAllowed(node, CatalogExplorer.ACTION_EDIT_ALL);\n}\n\n/* i18n_comment_out by pdurand, 2004-07-17\nEditAllMenuItem.prototype =\n    new MenuItem(CATALOG_INFO_EDIT_ALL_JS,\n                 function() {\n                     var base = \"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ITEM_DATA_ENTRY));
      // The EditAll handler opens the item data-entry page with the catalog, category-tree and
      // category ids and doit=edit_category_selection. Its target is the window named after the
      // stored frame.
      out.write("\";\n\n                     var ctgId = this.node.tree.ctgExplorer.ctgId\n                     var parentId = this.node.obj.id;\n                     var ctrId = this.node.tree.ctrId;\n                     var verId = this.node.tree.ctgExplorer.verId;\n                     // P9486 (long comment below)\n                     window.open(base + \"?catalog_id=\"+ctgId+\"&category_tree_id=\"+ctrId+\"&category_id=\"\n                                 +parentId+\"&doit=edit_category_selection\", this.frame.name);\n                 });\n*/\n\nEditAllMenuItem.prototype =\n    new MenuItem(MENU.EDIT_ALL_JS,\n                 function() {\n                     var base = \"");
      // The item data-entry URL is the base for the EditAll handler, which appends catalog_id,
      // category_tree_id, category_id and doit=edit_category_selection.
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ITEM_DATA_ENTRY));
      // The DeleteCategory handler asks for confirmation and, if the deleted node is the clipboard
      // object, empties the clipboard before deleteCategory runs, so a later paste cannot use a
      // removed node. CutCategory and CopyCategory put the node on the clipboard with 'cut' or
      // 'copy', which the paste handler later reads; both are gated by
      // ACTION_RECATEGORIZE_CATEGORIES. RemoveCategoryMenuItem keeps the node and the explorer
      // under the same permission.
      out.write("\";\n\n                     var ctgId = this.node.tree.ctgExplorer.ctgId\n                     var parentId = this.node.obj.id;\n                     var ctrId = this.node.tree.ctrId;\n                     var verId = this.node.tree.ctgExplorer.verId;\n                     // P9486 (long comment below)\n                     window.open(base + \"?catalog_id=\"+ctgId+\"&category_tree_id=\"+ctrId+\"&category_id=\"\n                                 +parentId+\"&doit=edit_category_selection\", this.frame.name);\n                 });\n\n//\n//  Menu: Delete Category\n//\nfunction DeleteCategoryMenuItem(node)\n{\n    this.node = node;\n    var ctgExplorer = node.tree.ctgExplorer;\n\n    this.disabled = !ctgExplorer.isActionAllowed(node, CatalogExplorer.ACTION_DELETE_CATEGORIES);\n    this.ctgExplorer = node.tree.ctgExplorer;\n}\n\n/* i18n_comment_out by pdurand, 2004-07-17\nDeleteCategoryMenuItem.prototype =\n    new MenuItem(CATALOG_INFO_DELETE_JS,\n                 function() {\n                     if(confirm(GENERAL_INFO_DELETE_HIERARCHY_NODE_JS))\n                     {\n                         var obj = clipboard.getObject();\n                         if(obj == this.node)\n                         {\n                             clipboard.setObject(null);\n                         }\n                         this.ctgExplorer.deleteCategory(this.node.obj.id);\n                     }\n                 });\n*/\n\nDeleteCategoryMenuItem.prototype =\n    new MenuItem(MENU.DELETE_JS,\n                 function() {\n                     if(confirm(MENU.DELETE_HIERARCHY_NODE_JS))\n                     {\n                         var obj = clipboard.getObject();\n                         if(obj == this.node)\n                         {\n                             clipboard.setObject(null);\n                         }\n                         this.ctgExplorer.deleteCategory(this.node.obj.id);\n                     }\n                 });\n\n//\n//  Menu: Cut Category\n//\nfunction CutCategoryMenuItem(node)\n{\n    this.node = node;\n    var ctgExplorer = node.tree.ctgExplorer;\n    this.disabled = !ctgExplorer.isActionAllowed(node, CatalogExplorer.ACTION_RECATEGORIZE_CATEGORIES);\n}\n\n/* i18n_comment_out by pdurand, 2004-07-17\nCutCategoryMenuItem.prototype =\n    new MenuItem(CATALOG_INFO_CUT_JS,\n                 function() {\n                     clipboard.setObject(this.node, 'cut');\n                 });\n*/                 \n                 \nCutCategoryMenuItem.prototype =\n    new MenuItem(MENU.CUT_JS,\n                 function() {\n                     clipboard.setObject(this.node, 'cut');\n                 });\n                 \n                 \n//\n//  Menu: Copy Category\n//\nfunction CopyCategoryMenuItem(node)\n{\n    this.node = node;\n    var ctgExplorer = node.tree.ctgExplorer;\n    this.disabled = !ctgExplorer.isActionAllowed(node, CatalogExplorer.ACTION_RECATEGORIZE_CATEGORIES);\n}\n\n/* i18n_comment_out by pdurand, 2004-07-17\nCopyCategoryMenuItem.prototype =\n    new MenuItem(CATALOG_INFO_COPY_JS,\n                 function() {\n                     clipboard.setObject(this.node, 'copy');\n                 });\n*/\n\nCopyCategoryMenuItem.prototype =\n    new MenuItem(MENU.COPY_JS,\n                 function() {\n                     clipboard.setObject(this.node, 'copy');\n                 });\n\n//\n//  Menu: Remove Category\n//\nfunction RemoveCategoryMenuItem(node)\n{\n    this.node = node;\n    var ctgExplorer = node.tree.ctgExplorer;\n    this.ctgExplorer = ctgExplorer;\n    this.disabled = !ctgExplorer.isActionAllowed(node, CatalogExplorer.ACTION_RECATEGORIZE_CATEGORIES);\n}\n\n/* i18n_comment_out by pdurand, 2004-07-17\nRemoveCategoryMenuItem.prototype =\n    new MenuItem(CATALOG_INFO_REMOVE_JS,\n                 function() {\n                     if(confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_REMOVE_NODE).toString());
      // The live RemoveCategory prototype begins here; its confirmation text is built in the
      // browser with formatMessage, and the line opened at the end of this piece is a script line
      // comment.
      out.write("\"+this.node.type+\"?\"))\n                     {\n                         this.ctgExplorer.removeCategory(this.node.obj, this.node.parent.obj);\n                     }\n                 });\n*/                 \n\nRemoveCategoryMenuItem.prototype =\n    new MenuItem(MENU.REMOVE_JS,\n                 function() {\n                     //i18n_begin\n                     //if(confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_REMOVE_NODE).toString());
      // The quote and node type at the start stay on the script comment line. The handler then
      // passes [node.type] to formatMessage and, on confirm, calls removeCategory with the node's
      // object and its parent's object. PasteCategoryMenuItem starts enabled and is disabled when
      // the node id equals the literal printed next or the clipboard is empty. When the two
      // explorers differ in type or ctgName, paste stays enabled only for a user pasted onto an
      // "organization" node with both explorers of type ORGANIZATION_EXPLORER.
      out.write("\"+this.node.type+\"?\"))\n                     var args = new Array();\n                     args[0] = this.node.type;\n                     if(confirm(formatMessage(MENU.REMOVE_NODE_JS,args)))\n                     //i18n_end\n                     {\n                         this.ctgExplorer.removeCategory(this.node.obj, this.node.parent.obj);\n                     }\n                 });\n\n//\n//  Menu: Paste Category\n//\nfunction PasteCategoryMenuItem(node)\n{\n    this.node = node;\n    this.ctgExplorer = node.tree.ctgExplorer;\n\n\n    // can't paste into unassigned\n    // can't paste null\n    // can't paste if different explorers\n    // and both explorers are NOT org explorers where the paste item is a category and the clip object is a user\n    var clipObject = clipboard.getObject();\n    this.disabled = false;\n    if((node.obj.id == ");
      // -3 is printed as a bare number into the script comparison; a node whose obj.id equals it
      // disables paste before any explorer checks run.
      out.print(-3);
      // An enabled paste is gated once more: category objects need ACTION_ADD_CATEGORIES and
      // anything else needs ACTION_ADD_ITEMS. The handler branches on isCategory and
      // clipboard.semantics. Cutting a category calls moveCategory(obj, obj.parent, node), copying
      // one calls copyCategory, cutting an item calls moveItem(obj, parent, node) then onUnCut,
      // and copying an item calls copyItem(obj, node, parent); any other semantics shows an alert.
      // Each confirmation passes [type, display, target display] to formatMessage.
      out.write(") || !clipObject)\n    {\n        this.disabled = true;\n    }\n    else\n    {\n       var sameNameAndType = ((this.ctgExplorer.type == clipboard.getExplorer().type) && (this.ctgExplorer.ctgName == clipboard.getExplorer().ctgName));\n       if ( !sameNameAndType)\n       {\n          var bothOrgExplorers = ((clipboard.getExplorer().type == Module.ORGANIZATION_EXPLORER) && (this.ctgExplorer.type == Module.ORGANIZATION_EXPLORER));\n          var destinationIsCategoryAndObjectToPasteIsUser = ((this.node.type == \"organization\") && (clipObject.type == \"user\"));\n          //alert(\"this.node.type = \" + this.node.type + \", clipObject.type = \" + clipObject.type);\n         //alert (\"bothOrgExplorers = \" + bothOrgExplorers + \", destinationIsCategoryAndObjectToPasteIsUser = \" + destinationIsCategoryAndObjectToPasteIsUser);\n          if (!(bothOrgExplorers && destinationIsCategoryAndObjectToPasteIsUser))\n          {\n               this.disabled = true;\n          }\n       }\n    }\n    if (this.disabled == false)\n    {\n        if(clipObject.isCategory)\n        {\n            this.disabled = !this.ctgExplorer.isActionAllowed(node, CatalogExplorer.ACTION_ADD_CATEGORIES);\n        }\n        else\n        {\n            this.disabled = !this.ctgExplorer.isActionAllowed(node, CatalogExplorer.ACTION_ADD_ITEMS);\n        }\n    }\n}\n\n/* i18n_comment_out by pdurand, 2004-07-17\nPasteCategoryMenuItem.prototype =\n    new MenuItem(CATALOG_INFO_PASTE_JS,\n                 function() {\n                     var clipObject = clipboard.getObject();\n                     if(clipObject.isCategory)\n                     {\n                         if(clipboard.semantics == 'cut')\n                         {\n                             if(confirm(GENERAL_INFO_WANT_TO_MOVE_JS+clipObject.type+\" [\"+\n                                        clipObject.getDisplay() + GENERAL_INFO_INTO_JS +this.node.getDisplay() +\"] ?\"))\n                             {\n                                 var catToMove = clipObject;\n                                 this.ctgExplorer.moveCategory(catToMove, catToMove.parent, this.node);\n                             }\n                         }\n                         else if(clipboard.semantics =='copy')\n                         {\n                             if(confirm(GENERAL_INFO_WANT_TO_COPY_JS+clipObject.type+\" [\"+\n                                        clipObject.getDisplay() + \" ]\" + GENERAL_INFO_INTO_JS + this.node.getDisplay() + \"] ?\"))\n                             {\n                                 var catToCopy = clipObject;\n                                 this.ctgExplorer.copyCategory(catToCopy, this.node);\n                             }\n                         }\n                         else\n                         {\n                             alert(GENERAL_INFO_ERROR_OCCURRED_JS);\n                         }\n                     }\n                     else          // an item\n                     {\n                         if(clipboard.semantics == 'cut')\n                         {\n                             if(confirm(GENERAL_INFO_WANT_TO_MOVE_JS+clipObject.type+\" [\"+\n                                        clipObject.getDisplay() + \" ]\" + GENERAL_INFO_INTO_JS + this.node.getDisplay() + \"] ?\"))\n                             {\n                                 var srcCat = clipObject.parent;\n                                 var dstCat = this.node;\n\n                                 this.ctgExplorer.moveItem(clipObject, srcCat, dstCat);\n\n                                 clipObject.onUnCut(); // unhighlight (in case we fail)\n                             }\n                         }\n                         else if(clipboard.semantics =='copy')\n                         {\n                             if(confirm(GENERAL_INFO_WANT_TO_COPY_JS+clipObject.type+\" [\"+\n                                        clipObject.getDisplay() + \" ]\" + GENERAL_INFO_INTO_JS + this.node.getDisplay() + \"] ?\"))\n                             {\n                                 var srcCat = clipObject.parent;\n                                 this.ctgExplorer.copyItem(clipObject, this.node, srcCat);\n                             }\n                         }\n                         else\n                         {\n                             alert(GENERAL_INFO_ERROR_OCCURRED_JS);\n                         }\n                     }\n                 });\n*/\n\nPasteCategoryMenuItem.prototype =\n    new MenuItem(MENU.PASTE_JS,\n                 function() {\n                     var clipObject = clipboard.getObject();\n\n                     \t\n                     if(clipObject.isCategory)\n                     {\n                         if(clipboard.semantics == 'cut')\n                         {\n                             //i18n_begin\n                             //if(confirm(MENU.WANT_TO_MOVE_JS+clipObject.type+\" [\"+\n                             //           clipObject.getDisplay() + MENU.INTO_JS +this.node.getDisplay() +\"] ?\"))\n                             \t\n                             \tvar args = new Array();\n                     \t\t\t\t\targs[0] = clipObject.type;\n                     \t\t\t\t\targs[1] = clipObject.getDisplay();\n                     \t\t\t\t\targs[2] = this.node.getDisplay();\n                     \tif(confirm(formatMessage(MENU.WANT_TO_MOVE_JS,args)))\n                             //i18n_end\n                             {\n                                 var catToMove = clipObject;\n                                 this.ctgExplorer.moveCategory(catToMove, catToMove.parent, this.node);\n                             }\n                         }\n                         else if(clipboard.semantics =='copy')\n                         {\n                             //i18n_begin\n                             //if(confirm(MENU.WANT_TO_COPY_JS+clipObject.type+\" [\"+\n                             //           clipObject.getDisplay() + \" ]\" + MENU.INTO_JS + this.node.getDisplay() + \"] ?\"))\n                             var args = new Array();\n                     \t\t\t\t\targs[0] = clipObject.type;\n                     \t\t\t\t\targs[1] = clipObject.getDisplay();\n                     \t\t\t\t\targs[2] = this.node.getDisplay();\n                     \t\t\t\t\tif(confirm(formatMessage(MENU.WANT_TO_COPY_JS,args)))\n                             //i18n_end\n                             {\n                                 var catToCopy = clipObject;\n                                 this.ctgExplorer.copyCategory(catToCopy, this.node);\n                             }\n                         }\n                         else\n                         {\n                             alert(MENU.ERROR_OCCURRED_JS);\n                         }\n                     }\n                     else          // an item\n                     {\n                         if(clipboard.semantics == 'cut')\n                         {\n                             //i18n_begin\n                             //if(confirm(MENU.WANT_TO_MOVE_JS+clipObject.type+\" [\"+\n                             //           clipObject.getDisplay() + \" ]\" + MENU.INTO_JS + this.node.getDisplay() + \"] ?\"))\n                             \tvar args = new Array();\n                     \t\t\t\t\targs[0] = clipObject.type;\n                     \t\t\t\t\targs[1] = clipObject.getDisplay();\n                     \t\t\t\t\targs[2] = this.node.getDisplay();\n\n                     \tif(confirm(formatMessage(MENU.WANT_TO_MOVE_JS,args)))\n                             //i18n_end\n                             {\n                                 var srcCat = clipObject.parent;\n                                 var dstCat = this.node;\n\n                                 this.ctgExplorer.moveItem(clipObject, srcCat, dstCat);\n\n                                 clipObject.onUnCut(); // unhighlight (in case we fail)\n                             }\n                         }\n                         else if(clipboard.semantics =='copy')\n                         {\n                             //i18n_begin\n                             //if(confirm(MENU.WANT_TO_COPY_JS+clipObject.type+\" [\"+\n                             //           clipObject.getDisplay() + \" ]\" + MENU.INTO_JS + this.node.getDisplay() + \"] ?\"))\n                             var args = new Array();\n                     \t\t\t\t\targs[0] = clipObject.type;\n                     \t\t\t\t\targs[1] = clipObject.getDisplay();\n                     \t\t\t\t\targs[2] = this.node.getDisplay();\n                     \t\t\t\t\tif(confirm(formatMessage(MENU.WANT_TO_COPY_JS,args)))\n                             //i18n_end\n                             \n                             {\n                                 var srcCat = clipObject.parent;\n                                 this.ctgExplorer.copyItem(clipObject, this.node, srcCat);\n                             }\n                         }\n                         else\n                         {\n                             alert(MENU.ERROR_OCCURRED_JS);\n                         }\n                     }\n                 });\n\n//\n//  Menu: Insert Category - reorder\n//\nfunction InsertCategoryMenuItem(node)\n{\n    this.node = node;\n    this.ctgExplorer = node.tree.ctgExplorer;\n\n    // can't paste into unassigned\n    if(node.obj.id == ");
      // The same -3 literal is printed here, so the insert item and the paste item are disabled
      // for the same node id.
      out.print(-3);
      // Each of the following checks can only set disabled to true; none sets it back to false. An
      // empty clipboard disables the item, and so does an explorer verId different from the
      // literal printed next.
      out.write(")\n    {\n        this.disabled = true;\n    }\n\n    if(!clipboard.getObject())\n    {\n        this.disabled = true;\n    }\n\n    if (node.tree.ctgExplorer.verId != ");
      // 999999999 is printed as a bare number; the insert item is disabled for any explorer whose
      // verId differs from it.
      out.print(999999999);
      // An unordered tree disables insert as well. The live handler works only for 'cut' and for a
      // clipboard object of the same type as the node. It calls reorderCategory and then sets the
      // semantics to 'copy', so the object stays on the clipboard. The item menus follow: the
      // DeleteItem handler clears the clipboard when it holds the deleted node, Cut and CopyItem
      // need ACTION_RECATEGORIZE_ITEMS, and Copy and RemoveItem are also disabled when the
      // parent's dbId is UNASSIGNED_CATEGORY_ID.
      out.write(")\n    {\n        this.disabled = true;\n    }\n\n    if (!node.tree.ordered)\n    {\n        this.disabled = true;\n    }\n}\n\n/* i18n_comment_out by pdurand, 2004-07-17\nInsertCategoryMenuItem.prototype =\n    new MenuItem(CATALOG_INFO_INSERT_BEFORE_JS,\n                 function() {\n                     if(clipboard.semantics == 'cut')\n                     {\n                         if (this.node.type == clipboard.getObject().type)\n                         {\n\n                             if (confirm(GENERAL_INFO_WANT_TO_REORDER_JS+\n                                         clipboard.getObject().getDisplay()\n                                         + GENERAL_INFO_BEFORE_JS + this.node.getDisplay() + \"] ?\"))\n                             {\n                                 var catToReorder = clipboard.getObject();\n                                 this.ctgExplorer.reorderCategory(catToReorder, this.node);\n                                 // keep object for copy menu\n                                 clipboard.semantics = 'copy';\n                             }\n                         }\n                         else\n                         {\n                             alert(GENERAL_INFO_REORDER_LIKE_NODES_JS\n                                   + \"\\n\" + GENERAL_INFO_CATEGORY_BEFORE_CATEGORY_JS);\n                         }\n                     }\n                     else\n                     {\n                         alert(GENERAL_INFO_ERROR_IN_REORDER_OPERATION_JS);\n                     }\n                 });\n*/\n\nInsertCategoryMenuItem.prototype =\n    new MenuItem(MENU.INSERT_BEFORE_JS,\n                 function() {\n                     if(clipboard.semantics == 'cut')\n                     {\n                         if (this.node.type == clipboard.getObject().type)\n                         {\n\n                             //i18n_begin\n                             //if (confirm(MENU.WANT_TO_REORDER_JS+\n                             //            clipboard.getObject().getDisplay()\n                             //            + MENU.BEFORE_JS + this.node.getDisplay() + \"] ?\"))\n                             \n                              var args = new Array();\n                     \t\t\t\t\targs[0] = clipboard.getObject().getDisplay();\n                     \t\t\t\t\targs[0] = this.node.getDisplay();\n                     \t\t\t\t\tif(confirm(formatMessage(MENU.WANT_TO_REORDER_JS,args)))\n                             {\n                                 var catToReorder = clipboard.getObject();\n                                 this.ctgExplorer.reorderCategory(catToReorder, this.node);\n                                 // keep object for copy menu\n                                 clipboard.semantics = 'copy';\n                             }\n                         }\n                         else\n                         {\n                             alert(MENU.REORDER_LIKE_NODES_JS\n                                   + \"\\n\" + MENU.CATEGORY_BEFORE_CATEGORY_JS);\n                         }\n                     }\n                     else\n                     {\n                         alert(MENU.ERROR_IN_REORDER_OPERATION_JS);\n                     }\n                 });\n\n//\n//  Menu: Delete Item\n//\nfunction DeleteItemMenuItem(node)\n{\n    this.node = node;\n    this.disabled = !node.tree.ctgExplorer.isActionAllowed(node, CatalogExplorer.ACTION_DELETE_ITEMS);\n    this.ctgExplorer = node.tree.ctgExplorer;\n}\n\n/* i18n_comment_out by pdurand, 2004-07-17\nDeleteItemMenuItem.prototype =\n    new MenuItem(CATALOG_INFO_DELETE_JS,\n                 function() {\n                     if(confirm(GENERAL_INFO_WANT_TO_DELETE_JS+ this.ctgExplorer.itemNameLowerCase + \"?\"))\n                     {\n                         var obj = clipboard.getObject();\n                         if(obj == this.node)\n                         {\n                             clipboard.setObject(null);\n                         }\n\n                         this.ctgExplorer.deleteItem(this.node.obj.id);\n                     }\n                 });\n*/\n\nDeleteItemMenuItem.prototype =\n    new MenuItem(MENU.DELETE_JS,\n                 function() {\n                     //i18n_begin\n                     //if(confirm(MENU.WANT_TO_DELETE_JS+ this.ctgExplorer.itemNameLowerCase + \"?\"))\n                     var args = new Array();\n                     args[0] = this.ctgExplorer.itemNameLowerCase;\n                     if(confirm(formatMessage(MENU.WANT_TO_DELETE_JS,args)))\n                     {\n                         var obj = clipboard.getObject();\n                         if(obj == this.node)\n                         {\n                             clipboard.setObject(null);\n                         }\n\n                         this.ctgExplorer.deleteItem(this.node.obj.id);\n                     }\n                 });\n\n\n//\n//  Menu: Cut Item\n//\nfunction CutItemMenuItem(node)\n{\n    this.node = node;\n    this.disabled = !node.tree.ctgExplorer.isActionAllowed(node, CatalogExplorer.ACTION_RECATEGORIZE_ITEMS);\n}\n\n/* i18n_comment_out by pdurand, 2004-07-17\nCutItemMenuItem.prototype =\n    new MenuItem(CATALOG_INFO_CUT_JS,\n                 function() {\n                     clipboard.setObject(this.node, 'cut');\n                 });\n*/                 \n\nCutItemMenuItem.prototype =\n    new MenuItem(MENU.CUT_JS,\n                 function() {\n                     clipboard.setObject(this.node, 'cut');\n                 });\n\n//\n//  Menu: Copy Item\n//\nfunction CopyItemMenuItem(node)\n{\n    this.node = node;\n    this.disabled = !node.tree.ctgExplorer.isActionAllowed(node, CatalogExplorer.ACTION_RECATEGORIZE_ITEMS)\n        || node.parent.dbId == CatalogExplorer.UNASSIGNED_CATEGORY_ID;    // for unassigned itmems, can only cut/paste them, not remove/copy;\n}\n\n/* i18n_comment_out by pdurand, 2004-07-17\nCopyItemMenuItem.prototype =\n    new MenuItem(CATALOG_INFO_COPY_JS,\n                 function() {\n                     clipboard.setObject(this.node, 'copy');\n                 });\n*/\n\nCopyItemMenuItem.prototype =\n    new MenuItem(MENU.COPY_JS,\n                 function() {\n                     clipboard.setObject(this.node, 'copy');\n                 });\n\n\n//\n//  Menu: Remove Item\n//\nfunction RemoveItemMenuItem(node)\n{\n    this.node = node;\n    this.ctgExplorer = node.tree.ctgExplorer;\n    this.disabled = !node.tree.ctgExplorer.isActionAllowed(node, CatalogExplorer.ACTION_RECATEGORIZE_ITEMS)\n       || node.parent.dbId == CatalogExplorer.UNASSIGNED_CATEGORY_ID;    // for unassigned itmems, can only cut/paste them, not remove/copy;\n}\n\n/* i18n_comment_out by pdurand, 2004-07-17\nRemoveItemMenuItem.prototype =\n    new MenuItem(CATALOG_INFO_REMOVE_JS,\n                 function() {\n                     if(confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_REMOVE_NODE).toString());
      // The live RemoveItem prototype starts here; its old-style confirmation stays on a script
      // line comment and the working prompt is built in the next piece.
      out.write("\" + this.ctgExplorer.itemNameLowerCase + GENERAL_INFO_FROM_THIS_JS + this.ctgExplorer.categoryNameLowerCase + \"?\"))\n                     {\n                         this.ctgExplorer.removeItem(this.node, this.node.parent);\n                     }\n                 });\n*/\n\nRemoveItemMenuItem.prototype =\n    new MenuItem(MENU.REMOVE_JS,\n                 function() {\n                 \t\t\t//i18n_begin\n                     //if(confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_REMOVE_NODE).toString());
      // RemoveItem passes [item name, category name] in lower case to formatMessage and, on
      // confirm, calls removeItem(node, node.parent). SetUserActive and SetUserInactive are both
      // gated by ACTION_MODIFY_ITEMS and share one handler: it sends "Y" when obj.isDisabled is
      // true and "N" otherwise. For example, a disabled user sends "Y" whichever of the two items
      // is picked. RefreshCategory has no permission check and calls browseToCategoryPath with the
      // node path and its expanded state. The two attribute items check catalog-level permissions
      // with a null node.
      out.write("\" + this.ctgExplorer.itemNameLowerCase + MENU.FROM_THIS_JS + this.ctgExplorer.categoryNameLowerCase + \"?\"))\n                     var args = new Array();\n                     args[0] = this.ctgExplorer.itemNameLowerCase;\n                     args[1] = this.ctgExplorer.categoryNameLowerCase;\n                     if(confirm(formatMessage(MENU.REMOVE_NODE_FROM_JS,args)))\n                     //i18n_end\n                     {\n                         this.ctgExplorer.removeItem(this.node, this.node.parent);\n                     }\n                 });\n\n//\n//  Menu: Remove Item\n//\nfunction SetUserActiveMenuItem(node)\n{\n    this.node = node;\n    this.ctgExplorer = node.tree.ctgExplorer;\n    // PD -- no idea what the permission should be!\n    this.disabled = !node.tree.ctgExplorer.isActionAllowed(node, CatalogExplorer.ACTION_MODIFY_ITEMS);\n}\n\n/* i18n_comment_out by pdurand, 2004-07-17\nSetUserActiveMenuItem.prototype =\n    new MenuItem( CATALOG_INFO_ENABLE_USER_JS ,\n                  function() {\n                      this.ctgExplorer.setUserActive(this.node.obj.id, this.node.parent.obj.id, (this.node.obj.isDisabled ? \"Y\" : \"N\"));\n                  });\n*/                  \n\nSetUserActiveMenuItem.prototype =\n    new MenuItem( MENU.ENABLE_USER_JS ,\n                  function() {\n                      this.ctgExplorer.setUserActive(this.node.obj.id, this.node.parent.obj.id, (this.node.obj.isDisabled ? \"Y\" : \"N\"));\n                  });\n\n\nfunction SetUserInactiveMenuItem(node)\n{\n    this.node = node;\n    this.ctgExplorer = node.tree.ctgExplorer;\n    this.disabled = !node.tree.ctgExplorer.isActionAllowed(node, CatalogExplorer.ACTION_MODIFY_ITEMS);\n}\n\n/* i18n_comment_out by pdurand, 2004-07-17\nSetUserInactiveMenuItem.prototype =\n    new MenuItem(CATALOG_INFO_DISABLE_USER_JS ,\n                 function() {\n                     this.ctgExplorer.setUserActive(this.node.obj.id, this.node.parent.obj.id, (this.node.obj.isDisabled ? \"Y\" : \"N\"));\n                 });\n*/\n\nSetUserInactiveMenuItem.prototype =\n    new MenuItem(MENU.DISABLE_USER_JS ,\n                 function() {\n                     this.ctgExplorer.setUserActive(this.node.obj.id, this.node.parent.obj.id, (this.node.obj.isDisabled ? \"Y\" : \"N\"));\n                 });\n\n//\n//  Menu: Refresh Category\n//\nfunction RefreshCategoryMenuItem(node)\n{\n    this.node = node;\n    this.ctgExplorer = node.tree.ctgExplorer;\n}\n\n/* i18n_comment_out by pdurand, 2004-07-17\nRefreshCategoryMenuItem.prototype =\n    new MenuItem(CATALOG_INFO_REFRESH_JS,\n                 function() {\n                     this.ctgExplorer.search.browseToCategoryPath(this.node.getPath(), this.node.isExpanded);\n                 });\n*/\n\nRefreshCategoryMenuItem.prototype =\n    new MenuItem(MENU.REFRESH_JS,\n                 function() {\n                     this.ctgExplorer.search.browseToCategoryPath(this.node.getPath(), this.node.isExpanded);\n                 });\n\n\n//\n// Edit Catalog Attributes menu item\n//\nfunction EditCatalogAttributesMenuItem(ctgExplorer, frame)\n{\n    this.ctgExplorer = ctgExplorer;\n    this.frame = frame;\n    this.disabled = !ctgExplorer.isActionAllowed(null, CatalogExplorer.ACTION_EDIT_CATALOG_ATTRIBUTES);\n}\n\nfunction EditCategoryTreeAttributesMenuItem(ctgExplorer, frame)\n{\n    this.ctgExplorer = ctgExplorer;\n    this.frame = frame;\n    this.disabled = !ctgExplorer.isActionAllowed(null, CatalogExplorer.ACTION_EDIT_CATEGORY_TREE_ATTRIBUTES);\n}\n\n\n/* i18n_comment_out by pdurand, 2004-07-17\nEditCatalogAttributesMenuItem.prototype =\n    new MenuItem(CATALOG_INFO_CATALOG_ATTRIBUTES_JS,\n                 function() {\n                     var ctgId = this.ctgExplorer.ctgId;\n                     // P9486 (long comment below)\n                     openInRightPane(\"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CATALOG_DETAIL));
      out.write("?ctg_id=\" + ctgId +\n                                     \"&catalog_id=\" + ctgId + \"&ctg_version=\"+ ");
      out.print(999999999);
      // The EditCatalogAttributes handler reads ctgId when clicked and opens the catalog-detail
      // page in the right pane.
      out.write(" + \"&radio_ctg_id=\" + ctgId);\n                 });\n*/\n\nEditCatalogAttributesMenuItem.prototype =\n    new MenuItem(MENU.CATALOG_ATTRIBUTES_JS,\n                 function() {\n                     var ctgId = this.ctgExplorer.ctgId;\n                     // P9486 (long comment below)\n                     openInRightPane(\"");
      // The catalog-detail URL is printed inside the string passed to openInRightPane.
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CATALOG_DETAIL));
      // The piece ends with a string followed by a + operator, so the value printed next becomes a
      // numeric operand in the script expression, not text inside a string.
      out.write("?ctg_id=\" + ctgId +\n                                     \"&catalog_id=\" + ctgId + \"&ctg_version=\"+ ");
      // Concatenated with the strings around it, this number becomes the ctg_version value. For
      // example, ctgId 7 gives "...?ctg_id=7&catalog_id=7&ctg_version=999999999&radio_ctg_id=7".
      out.print(999999999);
      // The statement closes with radio_ctg_id set to the same catalog id as ctg_id and
      // catalog_id.
      out.write(" + \"&radio_ctg_id=\" + ctgId);\n                 });                 \n\n/* i18n_comment_out by pdurand, 2004-07-17\nEditCategoryTreeAttributesMenuItem.prototype =\n    new MenuItem(CATALOG_INFO_HIERARCHY_ATTRIBUTES_JS,\n                 function() {\n                     var ctrId = this.ctgExplorer.ctrId;\n                     this.frame.location = \"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CATEGORY_TREE_DETAIL));
      out.write("?ctr_id=\" + ctrId +\n                     \"&ctr_version=\"+ ");
      out.print(999999999);
      // The EditCategoryTreeAttributes handler differs from the catalog one: it sets the location
      // of the stored frame, using the explorer's ctrId, instead of calling openInRightPane.
      out.write(";\n                 });\n*/\n\nEditCategoryTreeAttributesMenuItem.prototype =\n    new MenuItem(MENU.HIERARCHY_ATTRIBUTES_JS,\n                 function() {\n                     var ctrId = this.ctgExplorer.ctrId;\n                     this.frame.location = \"");
      // The category-tree detail URL is printed inside the string assigned to this.frame.location.
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CATEGORY_TREE_DETAIL));
      out.write("?ctr_id=\" + ctrId +\n                     \"&ctr_version=\"+ ");
      // As with the catalog items, the number is printed as a script operand that becomes the
      // ctr_version query value.
      out.print(999999999);
      // EditSelection acts only when id is greater than 0. Type "D" loads the dynamic-selection
      // page, and "S" or "O" load the browse-select page, both with doit=edit and the selection
      // id. Any other type, or an id of 0 or less, changes nothing. The function returns false in
      // every case.
      out.write(";\n                 });\n\nfunction EditSelection(id, type, frameToSendSelectionTo)\n{\n    if ( id > 0 )\n    {\n        if ( type == \"D\" )\n        {\n            frameToSendSelectionTo.location = \"");
      // The dynamic-selection page URL is used only for type "D".
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_ITEM_SEL_DYNAMIC));
      out.write("?doit=edit&selection_id=\" + id;\n        }\n        if ( type == \"S\" || type == \"O\")\n        {\n            frameToSendSelectionTo.location = \"");
      // The browse-select page URL is shared by types "S" and "O", so the two types open the same
      // page.
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_BROWSE_SELECT));
      // RichSearchMenuItem keeps the explorer and frame and is disabled unless the catalog-level
      // ACTION_RICH_SEARCH is allowed, checked with a null node.
      out.write("?doit=edit&selection_id=\" + id;\n        }\n    }\n    return false;\n}\n\n//\n// Rich Search Attributes menu item\n//\nfunction RichSearchMenuItem(ctgExplorer, frame)\n{\n    this.ctgExplorer = ctgExplorer;\n    this.frame = frame;\n    this.disabled = !ctgExplorer.isActionAllowed(null, CatalogExplorer.ACTION_RICH_SEARCH);\n}\n\n/* i18n_comment_out by pdurand, 2004-07-17\nRichSearchMenuItem.prototype =\n    new MenuItem(CATALOG_INFO_RICH_SEARCH_JS,\n                 function() {\n                     var ctgId = this.ctgExplorer.ctgId;\n\n\n                     // P9486 - Use window.open instead of former 'this.frame.location.href= ...',\n                     //         because window.open throws exception following Cancel in warning\n                     //         popup, this.frame.location.href= doesn't.  (same comment for all\n                     //         P9486-commented lines)\n                     openInRightPane(\"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ITEM_DATA_ENTRY));
      // The live rich-search handler reads ctgId when clicked and opens the right pane with the
      // catalog search query.
      out.write("?ctg_id=\"\n                                     + ctgId + \"&doit=search_catalog_in_data_entry\");\n                 });\n*/\n\nRichSearchMenuItem.prototype =\n    new MenuItem(MENU.RICH_SEARCH_JS,\n                 function() {\n                     var ctgId = this.ctgExplorer.ctgId;\n\n\n                     // P9486 - Use window.open instead of former 'this.frame.location.href= ...',\n                     //         because window.open throws exception following Cancel in warning\n                     //         popup, this.frame.location.href= doesn't.  (same comment for all\n                     //         P9486-commented lines)\n                     openInRightPane(\"");
      // The item data-entry URL is reused here; doit=search_catalog_in_data_entry selects the
      // search mode, not the editing mode that AddItem and EditAll use.
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ITEM_DATA_ENTRY));
      // EditCatalogViewsMenuItem sets disabled to false unconditionally, so this item is offered
      // whatever the explorer's permissions are.
      out.write("?ctg_id=\"\n                                     + ctgId + \"&doit=search_catalog_in_data_entry\");\n                 });                 \n\n                 \n//\n// Edit Catalog Views menu item\n//\nfunction EditCatalogViewsMenuItem(ctgExplorer, frame)\n{\n    this.ctgExplorer = ctgExplorer;\n    this.frame = frame;\n    //this.disabled = !ctgExplorer.isActionAllowed(null, CatalogExplorer.ACTION_EDIT_CATALOG_VIEWS);\n    this.disabled = false;\n}\n\n/* i18n_comment_out by pdurand, 2004-07-17\nEditCatalogViewsMenuItem.prototype =\n    new MenuItem(CATALOG_INFO_CATALOG_VIEWS_JS,\n                 function() {\n                     var ctgId = this.ctgExplorer.ctgId;\n                     openInRightPane(\"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTG_VIEW));
      // The catalog-views handler opens the right pane when clicked and builds the URL from the
      // explorer's current ctgId.
      out.write("?\" +\n                                     \"catalog_id=\" + ctgId  + \"&doit=new_view&sequence=2\");\n                 });\n*/\n\nEditCatalogViewsMenuItem.prototype =\n    new MenuItem(MENU.CATALOG_VIEWS_JS,\n                 function() {\n                     var ctgId = this.ctgExplorer.ctgId;\n                     openInRightPane(\"");
      // The catalog-view page gets catalog_id, doit=new_view and sequence=2 appended in the
      // browser.
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTG_VIEW));
      // PreviewCatalogMenuItem, like the later Search, Exports, Imports, Delete, Rollback,
      // Differences and Activity items, is gated by the catalog-level
      // ACTION_EDIT_CATALOG_ATTRIBUTES with a null node.
      out.write("?\" +\n                                     \"catalog_id=\" + ctgId  + \"&doit=new_view&sequence=2\");\n                 });\n\n//\n// Preview Catalog menu item\n//\nfunction PreviewCatalogMenuItem(ctgExplorer, frame)\n{\n    this.ctgExplorer = ctgExplorer;\n    this.frame = frame;\n    this.disabled = !ctgExplorer.isActionAllowed(null, CatalogExplorer.ACTION_EDIT_CATALOG_ATTRIBUTES);\n}\n\n/* i18n_comment_out by pdurand, 2004-07-17\nPreviewCatalogMenuItem.prototype =\n    new MenuItem(CATALOG_INFO_CATALOG_PREVIEW_JS,\n                 function() {\n                     var ctgId = this.ctgExplorer.ctgId;\n                     // P9486 (long comment above)\n                     openInRightPane(\"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_RUN_PREVIEW_SCRIPT));
      out.write("\"\n                                     + \"?ctg_id=\" + ctgId\n                                     + \"&catalog_id=\" + ctgId\n                                     + \"&ctg_version=\"+ ");
      out.print(999999999);
      // The live preview handler builds its query in several lines and opens it in the right pane.
      out.write("\n                                     + \"&radio_ctg_id=\" + ctgId\n                                     + \"&sel_ctg_id=\" + ctgId\n                                     + \"&doit=sel_ctg\"\n                                     + \"&sequence=2\");\n                 });\n*/\n\nPreviewCatalogMenuItem.prototype =\n    new MenuItem(MENU.CATALOG_PREVIEW_JS,\n                 function() {\n                     var ctgId = this.ctgExplorer.ctgId;\n                     // P9486 (long comment above)\n                     openInRightPane(\"");
      // The preview-script page URL starts the string; ctg_id and catalog_id follow from the
      // explorer.
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_RUN_PREVIEW_SCRIPT));
      out.write("\"\n                                     + \"?ctg_id=\" + ctgId\n                                     + \"&catalog_id=\" + ctgId\n                                     + \"&ctg_version=\"+ ");
      // The version number goes in as a bare script operand between two string pieces, giving the
      // ctg_version value.
      out.print(999999999);
      // The preview query ends with radio_ctg_id and sel_ctg_id, both equal to the catalog id,
      // then doit=sel_ctg and sequence=2. SearchCatalogMenuItem follows with the same permission
      // gate.
      out.write("\n                                     + \"&radio_ctg_id=\" + ctgId\n                                     + \"&sel_ctg_id=\" + ctgId\n                                     + \"&doit=sel_ctg\"\n                                     + \"&sequence=2\");\n                 });\n\n//\n// Search Catalog menu item\n//\nfunction SearchCatalogMenuItem(ctgExplorer, frame)\n{\n    this.ctgExplorer = ctgExplorer;\n    this.frame = frame;\n    this.disabled = !ctgExplorer.isActionAllowed(null, CatalogExplorer.ACTION_EDIT_CATALOG_ATTRIBUTES);\n}\n\n/* i18n_comment_out by pdurand, 2004-07-17\nSearchCatalogMenuItem.prototype =\n    new MenuItem(CATALOG_INFO_SEARCH_JS,\n                 function() {\n                     var ctgId = this.ctgExplorer.ctgId;\n                     this.frame.location = \"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_FULL_SEARCH));
      out.write("?ctg_id=\" + ctgId +\n                     \"&catalog_id=\" + ctgId + \"&ctg_version=\"+ ");
      out.print(999999999);
      // The live search handler navigates the stored frame, not the right pane, to the full-search
      // page for the current catalog.
      out.write(" + \"&radio_ctg_id=\" + ctgId;\n                 });\n*/\n                 \nSearchCatalogMenuItem.prototype =\n    new MenuItem(MENU.SEARCH_JS,\n                 function() {\n                     var ctgId = this.ctgExplorer.ctgId;\n                     this.frame.location = \"");
      // The full-search page URL starts the string assigned to the frame's location.
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_FULL_SEARCH));
      out.write("?ctg_id=\" + ctgId +\n                     \"&catalog_id=\" + ctgId + \"&ctg_version=\"+ ");
      // The same version literal as for catalog attributes goes into the ctg_version value here.
      out.print(999999999);
      // SyndicationMainMenuItem is built the same way as the other catalog-level items: it keeps
      // the explorer and frame and is gated by ACTION_EDIT_CATALOG_ATTRIBUTES.
      out.write(" + \"&radio_ctg_id=\" + ctgId;\n                 });\n\nfunction SyndicationMainMenuItem(ctgExplorer, frame)\n{\n    this.ctgExplorer = ctgExplorer;\n    this.frame = frame;\n    this.disabled = !ctgExplorer.isActionAllowed(null, CatalogExplorer.ACTION_EDIT_CATALOG_ATTRIBUTES);\n}\n\n\n/* i18n_comment_out by pdurand, 2004-07-17\nSyndicationMainMenuItem.prototype =\n    new MenuItem(CATALOG_INFO_EXPORTS_JS,\n                 function() {\n                     var ctgId = this.ctgExplorer.ctgId;\n                     this.frame.location = \"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SYNDICATION_MAIN));
      out.write("?ctg_id=\" + ctgId +\n                     \"&catalog_id=\" + ctgId + \"&ctg_version=\"+ ");
      out.print(999999999);
      // The live exports handler sets the stored frame's location to the syndication page with the
      // catalog ids.
      out.write(" + \"&radio_ctg_id=\" + ctgId;\n                 });\n*/\n\nSyndicationMainMenuItem.prototype =\n    new MenuItem(MENU.EXPORTS_JS,\n                 function() {\n                     var ctgId = this.ctgExplorer.ctgId;\n                     this.frame.location = \"");
      // The syndication page URL receives the same four query fields as the search item.
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SYNDICATION_MAIN));
      out.write("?ctg_id=\" + ctgId +\n                     \"&catalog_id=\" + ctgId + \"&ctg_version=\"+ ");
      // The numeric literal fills ctg_version for the exports page as well.
      out.print(999999999);
      // FeedsMainMenuItem is gated by ACTION_EDIT_CATALOG_ATTRIBUTES like the exports item.
      out.write(" + \"&radio_ctg_id=\" + ctgId;\n                 });\n\nfunction FeedsMainMenuItem(ctgExplorer, frame)\n{\n    this.ctgExplorer = ctgExplorer;\n    this.frame = frame;\n    this.disabled = !ctgExplorer.isActionAllowed(null, CatalogExplorer.ACTION_EDIT_CATALOG_ATTRIBUTES);\n}\n\n/* i18n_comment_out by pdurand, 2004-07-17\nFeedsMainMenuItem.prototype =\n    new MenuItem(CATALOG_INFO_IMPORTS_JS,\n                 function() {\n                     var ctgId = this.ctgExplorer.ctgId;\n                     this.frame.location = \"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_FEEDS_MAIN));
      out.write("?ctg_id=\" + ctgId +\n                     \"&catalog_id=\" + ctgId + \"&ctg_version=\"+ ");
      out.print(999999999);
      // The live imports handler uses the same navigation pattern, aimed at the feeds page.
      out.write(" + \"&radio_ctg_id=\" + ctgId;\n                 });\n*/\n\nFeedsMainMenuItem.prototype =\n    new MenuItem(MENU.IMPORTS_JS,\n                 function() {\n                     var ctgId = this.ctgExplorer.ctgId;\n                     this.frame.location = \"");
      // The feeds page URL receives ctg_id, catalog_id, ctg_version and radio_ctg_id.
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_FEEDS_MAIN));
      out.write("?ctg_id=\" + ctgId +\n                     \"&catalog_id=\" + ctgId + \"&ctg_version=\"+ ");
      // Imports pass the same numeric version literal as exports do.
      out.print(999999999);
      // CatDeleteMenuItem keeps the explorer and frame and is gated by
      // ACTION_EDIT_CATALOG_ATTRIBUTES. Its handler only navigates; this script asks no question
      // before loading the delete page.
      out.write(" + \"&radio_ctg_id=\" + ctgId;\n                 });\n\n\nfunction CatDeleteMenuItem(ctgExplorer, frame)\n{\n    this.ctgExplorer = ctgExplorer;\n    this.frame = frame;\n    this.disabled = !ctgExplorer.isActionAllowed(null, CatalogExplorer.ACTION_EDIT_CATALOG_ATTRIBUTES);\n}\n\n/* i18n_comment_out by pdurand, 2004-07-17\nCatDeleteMenuItem.prototype =\n    new MenuItem(CATALOG_INFO_DELETE_JS,\n                 function() {\n                     var ctgId = this.ctgExplorer.ctgId;\n                     this.frame.location = \"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_DELETE));
      out.write("?ctg_id=\" + ctgId +\n                     \"&catalog_id=\" + ctgId + \"&ctg_version=\"+ ");
      out.print(999999999);
      // The live catalog-delete handler builds the page URL from the current ctgId when clicked.
      out.write(" + \"&radio_ctg_id=\" + ctgId;\n                 });\n*/                \n\nCatDeleteMenuItem.prototype =\n    new MenuItem(MENU.DELETE_JS,\n                 function() {\n                     var ctgId = this.ctgExplorer.ctgId;\n                     this.frame.location = \"");
      // The catalog-delete page URL is printed where the frame's location string begins.
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_DELETE));
      out.write("?ctg_id=\" + ctgId +\n                     \"&catalog_id=\" + ctgId + \"&ctg_version=\"+ ");
      // The version literal completes the ctg_version field for the delete page.
      out.print(999999999);
      // CatRollbackMenuItem follows the same constructor pattern and permission gate as the delete
      // item.
      out.write(" + \"&radio_ctg_id=\" + ctgId;\n                 });\n                 \nfunction CatRollbackMenuItem(ctgExplorer, frame)\n{\n    this.ctgExplorer = ctgExplorer;\n    this.frame = frame;\n    this.disabled = !ctgExplorer.isActionAllowed(null, CatalogExplorer.ACTION_EDIT_CATALOG_ATTRIBUTES);\n}\n\n/* i18n_comment_out by pdurand, 2004-07-17\nCatRollbackMenuItem.prototype =\n    new MenuItem(CATALOG_INFO_ROLLBACK_JS,\n                 function() {\n                     var ctgId = this.ctgExplorer.ctgId;\n                     this.frame.location = \"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_ROLLBACK));
      out.write("?ctg_id=\" + ctgId +\n                     \"&catalog_id=\" + ctgId + \"&ctg_version=\"+ ");
      out.print(999999999);
      // The live rollback handler sends the stored frame to the rollback page for the current
      // catalog.
      out.write(" + \"&radio_ctg_id=\" + ctgId;\n                 });\n*/                 \n\nCatRollbackMenuItem.prototype =\n    new MenuItem(MENU.ROLLBACK_JS,\n                 function() {\n                     var ctgId = this.ctgExplorer.ctgId;\n                     this.frame.location = \"");
      // The rollback page URL receives the usual catalog id and version fields.
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_ROLLBACK));
      out.write("?ctg_id=\" + ctgId +\n                     \"&catalog_id=\" + ctgId + \"&ctg_version=\"+ ");
      // The same numeric version literal is printed for the rollback query.
      out.print(999999999);
      // CatDifferencesMenuItem uses the same constructor and permission gate as the catalog-level
      // items above.
      out.write(" + \"&radio_ctg_id=\" + ctgId;\n                 });\n                 \n                 \nfunction CatDifferencesMenuItem(ctgExplorer, frame)\n{\n    this.ctgExplorer = ctgExplorer;\n    this.frame = frame;\n    this.disabled = !ctgExplorer.isActionAllowed(null, CatalogExplorer.ACTION_EDIT_CATALOG_ATTRIBUTES);\n}\n\n/* i18n_comment_out by pdurand, 2004-07-17\nCatDifferencesMenuItem.prototype =\n    new MenuItem(CATALOG_INFO_DIFFERENCES_JS,\n                 function() {\n                     var ctgId = this.ctgExplorer.ctgId;\n                     this.frame.location = \"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_DIFFERENCES));
      out.write("?ctg_id=\" + ctgId +\n                     \"&catalog_id=\" + ctgId + \"&ctg_version=\"+ ");
      out.print(999999999);
      // The live differences handler sends the stored frame to the differences page.
      out.write(" + \"&radio_ctg_id=\" + ctgId;\n                 });\n*/\n\nCatDifferencesMenuItem.prototype =\n    new MenuItem(MENU.DIFFERENCES_JS,\n                 function() {\n                     var ctgId = this.ctgExplorer.ctgId;\n                     this.frame.location = \"");
      // The differences page URL receives the catalog id and version fields.
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_DIFFERENCES));
      out.write("?ctg_id=\" + ctgId +\n                     \"&catalog_id=\" + ctgId + \"&ctg_version=\"+ ");
      // The numeric literal fills ctg_version for the differences query.
      out.print(999999999);
      // CatalogActivityMenuItem keeps the explorer and frame and is disabled unless
      // ACTION_EDIT_CATALOG_ATTRIBUTES is allowed.
      out.write(" + \"&radio_ctg_id=\" + ctgId;\n                 });\n\nfunction CatalogActivityMenuItem(ctgExplorer, frame)\n{\n    this.ctgExplorer = ctgExplorer;\n    this.frame = frame;\n\n    // cant' mess with catalog attribs if no permission\n    this.disabled = !ctgExplorer.isActionAllowed(null, CatalogExplorer.ACTION_EDIT_CATALOG_ATTRIBUTES);\n}\n\n/* i18n_comment_out by pdurand, 2004-07-17\nCatalogActivityMenuItem.prototype =\n    new MenuItem(CATALOG_INFO_QUERY_CATALOG_ACTIVITY_JS,\n                 function() {\n                     this.frame.location = \"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_USER_DEFINED_LOGS));
      // The live activity handler reads ctgId through this.ctgExplorer, the field the constructor
      // sets, and appends sequence=1.
      out.write("?ctg_id=\" + this.ctgId +\n                     \"&catalog_id=\" + this.ctgId + \"&sequence=1\" ;\n                 });\n*/\n\nCatalogActivityMenuItem.prototype =\n    new MenuItem(MENU.QUERY_CATALOG_ACTIVITY_JS,\n                 function() {\n                     this.frame.location = \"");
      // The user-defined-logs page URL begins the string assigned to the frame's location.
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_USER_DEFINED_LOGS));
      // NewSpecMenuItem keeps the spec explorer and frame and sets no disabled value of its own.
      out.write("?ctg_id=\" + this.ctgExplorer.ctgId +\n                     \"&catalog_id=\" + this.ctgExplorer.ctgId + \"&sequence=1\" ;\n                 });\n\n\nfunction NewSpecMenuItem(specExplorer, frame)\n{\n    this.specExplorer = specExplorer;\n    this.frame = frame;\n}\n\n/* i18n_comment_out by pdurand, 2004-07-17\nNewSpecMenuItem.prototype =\n    new MenuItem(CATALOG_INFO_NEW_SPEC_JS,\n                 function () {\n                     this.frame.location = \"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SPEC_TREE));
      // The live new-spec handler sends the stored frame to the spec-tree page with doit=new.
      out.write("?doit=new\";\n                 });\n*/\n\nNewSpecMenuItem.prototype =\n    new MenuItem(MENU.NEW_SPEC_JS,\n                 function () {\n                     this.frame.location = \"");
      // The spec-tree page URL is printed before the fixed doit=new query.
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SPEC_TREE));
      // EditSpecMenuItem keeps the spec id, node id and frame. Its click handler only calls
      // this.invoke, which the next statement adds to the prototype, so invoke must be defined
      // before any item is clicked.
      out.write("?doit=new\";\n                 });\n\n\nfunction EditSpecMenuItem(specId, nodeId, frame)\n{\n    this.nodeId = nodeId;\n    this.specId = specId;\n    this.frame = frame;\n}\n\n/* i18n_comment_out by pdurand, 2004-07-17\nEditSpecMenuItem.prototype =\n    new MenuItem(CATALOG_INFO_DELETE_JS,\n                 function () {\n                     this.invoke();\n                 });\n*/\n\nEditSpecMenuItem.prototype =\n    new MenuItem(MENU.DELETE_JS,\n                 function () {\n                     this.invoke();\n                 });\n\n\nEditSpecMenuItem.prototype.invoke =\n    function () {\n\tthis.frame.location = \"");
      // The spec-tree page URL is printed into invoke's location string; the detail query follows
      // in the next piece.
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SPEC_TREE));
      // invoke opens the spec detail with fromLeftPane=true and the stored node and spec ids. The
      // collaboration-area step items follow: each keeps caId, stepPathId, frame and sBackLink,
      // and sets its own text because its prototype MenuItem is built with an empty label. Each
      // click calls invoke.
      out.write("?doit=detail&fromLeftPane=true&nodeid=\"+this.nodeId+\"&specid=\" + this.specId;\n    };\n\n\n\n//\n//  Collaboration Area Wfl Step Entries menus\n//\n//\nfunction ViewAllRecordsInStepMenuItem(caId, stepPathId, frame, sBackLink)\n{\n    this.caId = caId;\n    this.stepPathId = stepPathId;\n    this.frame = frame;\n    this.sBackLink = sBackLink;\n    \n    // i18n_comment_out by pdurand, 2004-07-17\n    //this.text = GENERAL_INFO_VIEW_ALL_RECORDS_JS;\n    this.text = MENU.VIEW_ALL_RECORDS_JS;\n}\n\nViewAllRecordsInStepMenuItem.prototype =\n    new MenuItem(\"\",\n                 function () {\n                     this.invoke();\n                 });\n\nViewAllRecordsInStepMenuItem.prototype.invoke =\n    function () {\n        this.frame.location = \"");
      // The workflow-step page URL starts the location string for the all-records view.
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP));
      // The query carries doit=edit_col_area_items, fromLeftPane=false, the area and step ids, an
      // edit_option and the back link. The four step items differ only in edit_option and label;
      // this one passes VIEW_ALL_RECORDS_IN_STEP.
      out.write("?doit=edit_col_area_items&fromLeftPane=false&ca_id=\"+this.caId+\"&wfl_step_id=\" + this.stepPathId+\"&edit_option=VIEW_ALL_RECORDS_IN_STEP&sBackLink=\"+this.sBackLink;\n    };\n\nfunction ViewAllMyRecordsMenuItem(caId, stepPathId, frame, sBackLink)\n{\n    this.caId = caId;\n    this.stepPathId = stepPathId;\n    this.frame = frame;\n    this.sBackLink = sBackLink;\n    \n    // i18n_comment_out by pdurand, 2004-07-17\n    //this.text = GENERAL_INFO_VIEW_MY_RECORDS_JS;\n    this.text = MENU.VIEW_MY_RECORDS_JS;\n}\n\nViewAllMyRecordsMenuItem.prototype =\n    new MenuItem(\"\",\n                 function () {\n                     this.invoke();\n                 });\n\nViewAllMyRecordsMenuItem.prototype.invoke =\n    function () {\n\tthis.frame.location = \"");
      // The same workflow-step page URL is used for the "my records" item.
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP));
      // This item passes VIEW_ALL_MY_RECORDS as edit_option, with the stored back link appended as
      // it stands.
      out.write("?doit=edit_col_area_items&fromLeftPane=false&ca_id=\"+this.caId+\"&wfl_step_id=\" + this.stepPathId+\"&edit_option=VIEW_ALL_MY_RECORDS&sBackLink=\"+this.sBackLink;\n    };\n\n\nfunction ViewAllRecordsNotYetReservedMenuItem(caId, stepPathId, frame, sBackLink)\n{\n    this.caId = caId;\n    this.stepPathId = stepPathId;\n    this.frame = frame;\n    this.sBackLink = sBackLink;\n    \n    // i18n_comment_out by pdurand, 2004-07-17\n    //this.text = GENERAL_INFO_RECORDS_NOT_YET_RESERVED_JS;\n    this.text = MENU.RECORDS_NOT_YET_RESERVED_JS;\n}\n\nViewAllRecordsNotYetReservedMenuItem.prototype =\n    new MenuItem(\"\",\n                 function () {\n                     this.invoke();\n                 });\n\nViewAllRecordsNotYetReservedMenuItem.prototype.invoke =\n    function () {\n        this.frame.location = \"");
      // The workflow-step page URL is printed once more for the not-yet-reserved item.
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP));
      // This item passes VIEW_ALL_RECORDS_NOT_YET_RESERVED as edit_option; the other fields match
      // those of the step items before it.
      out.write("?doit=edit_col_area_items&fromLeftPane=false&ca_id=\"+this.caId+\"&wfl_step_id=\" + this.stepPathId+\"&edit_option=VIEW_ALL_RECORDS_NOT_YET_RESERVED&sBackLink=\"+this.sBackLink;\n    };\n\n\n\nfunction ViewAllRecordsReservedByOthersMenuItem(caId, stepPathId, frame, sBackLink)\n{\n    this.caId = caId;\n    this.stepPathId = stepPathId;\n    this.frame = frame;\n    this.sBackLink = sBackLink;\n    \n    // i18n_comment_out by pdurand, 2004-07-17\n    //this.text = GENERAL_INFO_ALL_RECORDS_RESERVED_JS;\n    this.text = MENU.ALL_RECORDS_RESERVED_JS;\n}\n\nViewAllRecordsReservedByOthersMenuItem.prototype =\n    new MenuItem(\"\",\n                 function () {\n                     this.invoke();\n                 });\n\nViewAllRecordsReservedByOthersMenuItem.prototype.invoke =\n    function () {\n        this.frame.location = \"");
      // The workflow-step page URL is printed for the reserved-by-others item.
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP));
      // This item passes VIEW_ALL_RECORDS_RESERVED_BY_OTHERS. ViewCatalogInheritanceRulesMenuItem
      // follows, and like EditCatalogViews it sets disabled to false, so no permission is checked.
      out.write("?doit=edit_col_area_items&fromLeftPane=false&ca_id=\"+this.caId+\"&wfl_step_id=\" + this.stepPathId+\"&edit_option=VIEW_ALL_RECORDS_RESERVED_BY_OTHERS&sBackLink=\"+this.sBackLink;\n    };\n\n\nfunction ViewCatalogInheritanceRulesMenuItem(ctgExplorer, frame)\n{\n    this.ctgExplorer = ctgExplorer;\n    this.frame = frame;\n    //this.disabled = !ctgExplorer.isActionAllowed(null, CatalogExplorer.ACTION_EDIT_CATALOG_VIEWS);\n    this.disabled = false;\n}\n\n/* i18n_comment_out by pdurand, 2004-07-17\nViewCatalogInheritanceRulesMenuItem.prototype =\n    new MenuItem(CATALOG_INFO_INHERITANCE_RULES_JS,\n                 function() {\n                     var ctgId = this.ctgExplorer.ctgId;\n                     openInRightPane(\"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_INHERITANCE_RULE_CONSOLE));
      // The live inheritance-rules handler opens the right pane for the catalog read from the
      // explorer when clicked.
      out.write("?\" +\n                                     \"ctg_id=\" + ctgId  + \"&doit=view\");\n                 });\n*/\n\nViewCatalogInheritanceRulesMenuItem.prototype =\n    new MenuItem(MENU.INHERITANCE_RULES_JS,\n                 function() {\n                     var ctgId = this.ctgExplorer.ctgId;\n                     openInRightPane(\"");
      // The inheritance-rule console URL gets ctg_id and doit=view appended.
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_INHERITANCE_RULE_CONSOLE));
      // BrowseInListView walks the parent links up from the node and stops at the node with no
      // parent, so the root is left out. It reverses the list into a path of CategoryDirEnt
      // entries with index 0. For example, root R, A, B clicked on B gives [A, B] and
      // fetchEntries(1). If the last entry's id is UNASSIGNED_CATEGORY_ID, the explorer's
      // unassigned list view is used instead of the main one; then it sets the path, repaints and
      // switches view mode.
      out.write("?\" +\n                                     \"ctg_id=\" + ctgId  + \"&doit=view\");\n                 });\n\n\nfunction BrowseInListViewMenuItem(node)\n{\n        this.node = node;\n}\n\n/* i18n_comment_out by pdurand, 2004-07-17\nBrowseInListViewMenuItem.prototype =\n    new MenuItem(CATALOG_INFO_BROWSE_IN_LIST_VIEW_JS, function () {\n        var n = this.node;\n        var explorer = n.tree.ctgExplorer;\n\n        var reversePath = [];\n        while (n.parent)\n        {\n            reversePath.push(n);\n            n = n.parent;\n        }\n\n        var path = [];\n        for (var i = reversePath.length-1; i>=0; i--)\n        {\n            n = reversePath[i];\n            var id = n.obj.id;\n            var name = n.name;\n            var idx = 0;\n            var ent = new CategoryDirEnt(id, name, idx);\n            ent.hlv = explorer.listView;\n            path.push(ent);\n        }\n\n        var lv = explorer.listView;\n        if (path[path.length-1].id == CatalogExplorer.UNASSIGNED_CATEGORY_ID)\n        {\n            lv = explorer.unassignedListView;\n        }\n\n        lv.setPath(path);\n        lv.repaint();\n        lv.fetchEntries(path.length-1);\n        explorer.toggleViewMode();\n    });\n*/    \n\nBrowseInListViewMenuItem.prototype =\n    new MenuItem(MENU.BROWSE_IN_LIST_VIEW_JS, function () {\n        var n = this.node;\n        var explorer = n.tree.ctgExplorer;\n\n        var reversePath = [];\n        while (n.parent)\n        {\n            reversePath.push(n);\n            n = n.parent;\n        }\n\n        var path = [];\n        for (var i = reversePath.length-1; i>=0; i--)\n        {\n            n = reversePath[i];\n            var id = n.obj.id;\n            var name = n.name;\n            var idx = 0;\n            var ent = new CategoryDirEnt(id, name, idx);\n            ent.hlv = explorer.listView;\n            path.push(ent);\n        }\n\n        var lv = explorer.listView;\n        if (path[path.length-1].id == CatalogExplorer.UNASSIGNED_CATEGORY_ID)\n        {\n            lv = explorer.unassignedListView;\n        }\n\n        lv.setPath(path);\n        lv.repaint();\n        lv.fetchEntries(path.length-1);\n        explorer.toggleViewMode();\n    });    \n");
    } catch (Throwable t) {
      // Anything already in the buffer is discarded, so a half-written script isn't sent ahead of
      // the error handling.
      if (out != null && out.getBufferSize() != 0) {
        out.clearBuffer();
      }
      // The throwable is handed to the page context, which handles it according to the error page
      // given to getPageContext; this code does nothing further with it.
      if (pageContext != null) {
        pageContext.handlePageException(t);
      }
    } finally {
      // Runs whether the script was written in full or failed, so no Tag left on the stack goes
      // unreleased.
      while(!_jspx_TagStack.empty()) {
        ((Tag)_jspx_TagStack.pop()).release();
      }
      // Returning the page context in finally frees it after both success and failure; the null
      // check covers a failure before getDefaultFactory returned.
      if (_jspxFactory != null) {
        _jspxFactory.releasePageContext(pageContext);
      }
    }
  }
}
