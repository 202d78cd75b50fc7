/*
 * Serves a generated JavaScript file that defines CatNode, a TreeNode subtype that wraps the
 * category and item objects of a catalog explorer tree, with localized words spliced into the
 * script text. Each request sets up a JSP page context and fetches or lazily creates a per-session
 * AustinContext bean. It then writes fixed script chunks interleaved with ctx.getMessage lookups
 * for the item, items and view words. The emitted CatNode methods render node HTML and build
 * paths, and they forward listing, editing, populating and context-menu actions to the explorer
 * reached through this.tree.ctgExplorer.
 */
package js;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.context.AustinContext;
import common.locale.ResourceList;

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
 * JSP servlet whose only per-request work is _jspService, which streams the script and holds no
 * request data in fields.
 */
public class catalogExplorerNode extends HttpJspBase {

    public catalogExplorerNode( ) {
    }

	/**
	 * Static flag read by _jspService so that the empty _jspx_init hook runs before the first
	 * request is served.
	 */
	private static boolean _jspx_inited = false;
	public final void _jspx_init() throws JspException {

	}

    /**
     * Writes the whole script through the page context's buffered writer; the shared catch and
     * finally blocks at the end handle errors and cleanup for every step.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse  response)
	throws IOException, ServletException
    {
		JspFactory _jspxFactory = null;
		javax.servlet.jsp.PageContext pageContext = null;
		HttpSession session = null;
		ServletContext application = null;
		ServletConfig config = null;
		JspWriter out = null;
		Object page = this;
		JspWriter _jspx_out = null;
		// Holds tag handlers that the finally block pops and releases.
		Stack vTryResources = new Stack();


		try {
			// The flag is checked again inside the lock so that requests racing on the first call
			// run _jspx_init once.
			if (!_jspx_inited) {
				synchronized(this) {
					if (!_jspx_inited){
						_jspx_init();
						_jspx_inited = true;
					}
				}
			}
			_jspxFactory = JspFactory.getDefaultFactory();
			// The script is sent as text/html, so callers pick it up by URL rather than by MIME
			// type.
			response.setContentType("text/html;charset=UTF8");
			// The arguments request no error page URL, a session, an 8192-character buffer and
			// auto-flush, so the session lookup below returns a session.
			pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, (int)8192, true);
			application = pageContext.getServletContext();
			config = pageContext.getServletConfig();
			session = pageContext.getSession();
			out = pageContext.getOut();
			_jspx_out = out;

      // Leading header text; each line starts with // so the browser reads it as JavaScript
      // comments.
      out.write("// Example Confidential\n// OCO Source Materials\n// 5724-I68.\n// (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n// US Government Users Restricted Rights - Use, duplication or disclosure \n// restricted by GSA ADP Schedule Contract with Example Corp.\n\n");
      Object specialCtx = null;
      int ctxCreated = 0;
      // Locking on the session keeps two concurrent requests from the same session from each
      // creating and storing their own context bean.
      AustinContext ctx;
      // session-scoped context bean, created on first use
      synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null) {
          ctxCreated = 1;
          try {
            // Created through java.beans.Beans with this servlet's class loader, then shared by
            // later requests in the session under the key ctx.
            ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(),
                    "common.context.AustinContext");
          } catch (ClassNotFoundException e) {
            // Both failures leave the synchronized block by throwing, and the outer catch-all
            // sends them to handlePageException.
            throw new InstantiationException(e.getMessage());
          } catch (Exception e) {
            throw new ServletException(" Cannot create bean of class common.context.AustinContext", e);
          }
          // Stored only after successful creation, so a failed attempt is retried on the next
          // request.
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write("\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      // Output from here up to the closing quote is emitted as script text. init sets type to
      // "category" for categories and otherwise to itemType, which comes from the localized
      // lowercase item word.
      out.write("\n\nfunction CatNode(obj) {\n}\n\nCatNode.prototype = new TreeNode();\n\nCatNode.prototype.init =\n    function(obj) {\n    this.baseInit(obj);\n\n    if(this.isCategory)\n    {\n         this.type = \"category\";\n    }\n    else\n    {\n        this.type = this.itemType;\n    }\n }\n\nCatNode.prototype.itemType = '");
      // The message text is placed between single quotes in the script as it stands.
      out.print(ctx.getMessage(ResourceList.CATALOG_LEXICON_ITEM_LOWERCASE).toString());
      // baseInit registers each node under a sequential key, so the third node built gets jsRef
      // "CatNode['2']", and generated onclick handlers use that string to find it. escapeForHTML
      // rescans from the start after each replacement; for example, "a<b" becomes "a&lt;b", and a
      // second pass finds nothing more to replace. In toString, a category whose parent has no
      // parent is the root; one with obj.id -3 is flagged unassigned and always gets a plain span.
      // The root gets a link or titled span only when allowRootSelection is set.
      out.write("';\n\nCatNode.prototype.baseInit =\n    function(obj) {\n    this.obj = obj;\n    this.isCategory = (obj.type == \"cat\");\n\n    if(this.isCategory)\n    {\n        this.id = \"cn_\" + obj.id + \"_cat\";\n        this.type = \"category\";\n    }\n    else\n    {\n        this.id = obj.id + \"_itm\";\n        this.type = \"item\";\n    }\n\n// FIX ME -- REMOVE this junk\n// AB 10/28/03 -- Already removed most references, but there may be some left\n// So leaving this in to avoid causing any regressions\n// Let's remove this right after the release\n    this.dbId = obj.id;\n    this.name = obj.name;\n    this.pk = obj.pk;\n    this.path = obj.path;\n// end of FIX ME\n\n    this.isExpanded = false;\n    this.children = [];\n\n    var tmpId = CatNode.id++;\n    CatNode[tmpId] = this;\n    this.jsRef = \"CatNode['\" + tmpId  + \"']\";\n\n    //alert(\"CatNode.baseInit obj = \" + obj + \", this CatNode  = id = \" + this.id + \", this.obj.id = \" + this.obj.id + \", this.name = \" + this.name + \", this.obj.path = \" + this.obj.path);\n}\n\nCatNode.id = 0;\n\nfunction escapeForHTML(str){\n\t\n\tvar str2 = str;\n\tfor(var i=0; i< str.length; i++){\n\t    c = str.substring(i, i+1);\n\t \n\t    if(c == '<'){\n\t\tstr2 = str2.substring(0,i) + '&lt;' + str2.substring(i+1, str2.length);\n\t\treturn escapeForHTML(str2);\n\t    }\n\t    if(c == '>'){\n\t\tstr2 = str2.substring(0,i) + '&gt;' + str2.substring(i+1, str2.length);\n\t\treturn escapeForHTML(str2);\n\t    }\t\n\t    if(c == \"'\"){\n\t\tstr2 = str2.substring(0,i) + '&#39;' + str2.substring(i+1, str2.length);\n\t\treturn escapeForHTML(str2);\n\t    }\n\t}\n\treturn str2;\n\t\n}\n\n\nCatNode.prototype.toString =\n    function() {\n    var s = \"\";\n\n    //alert(\"CatNode.toString this.parent.dbId = \" + this.parent.dbId + \", this.parent.name = \" + this.parent.name);\n    if (this.isCategory)\n    {\n        var isRoot = false;\n        var isUnassigned = false;\n        if (this.parent.parent == null)\n        {\n            isRoot = this.obj.id != -3;\n            isUnassigned = this.obj.id == -3;\n        }\n\n        if( (!isRoot && !isUnassigned) || (isRoot && this.tree.ctgExplorer.allowRootSelection)) // if we're unassigned category, or not the root node // before it was this.obj.id != -3 &&\n        {\n            var action = CatalogExplorer.ACTION_SELECT_CATEGORY.name;\n\n            var attrs = \"title='\"+CATALOGEXPLORERNODE.KEY_JS + escapeForHTML(this.obj.pk) + \", \"+CATALOGEXPLORERNODE.PATH_JS+ escapeForHTML(this.obj.path) + \"' id='\"+this.eltId+\"' \" + (\" class='nodelevel' \");\n            attrs += \" oncontextmenu=\\\"\" + this.jsRef +\".showCategoryContextMenu();\\\"\";\n\n            if (this.tree.ctgExplorer.getHandler(action))\n            {\n                s += \"<a \"+attrs+\" href='' onclick=\\\"\"+this.jsRef+\".\"+action+\"(); return false;\\\">\"+ escapeForHTML(this.getDisplay()) + \"</a>\";\n            }\n            else\n            {\n                s += \"<span \"+attrs+\">\" + escapeForHTML(this.getDisplay()) + \"</span>\";\n            }\n        }\n        else\n        {\n            s += \"<span id='\"+this.eltId+\"' oncontextmenu=\\\"\" + this.jsRef + \".showCategoryContextMenu();\\\">\"\n                + escapeForHTML(this.getDisplay()) + \"</span>\";\n        }\n    }\n    else\n    {\n        var action = CatalogExplorer.ACTION_SELECT_ITEM.name;\n        var label;\n\n        if (this.tree.ctgExplorer.getHandler(action))\n        {\n            label = \"<a href='' onclick=\\\"\"+this.jsRef+\".\"+action+\"(); return false;\\\">\"\n                + escapeForHTML(this.getDisplay())\n                + \"</a>\";\n        }\n        else\n        {\n            label = \"<span>\" + escapeForHTML(this.getDisplay()) + \"</span>\";\n        }\n\n        // XXX 6/25/03, Pat - JS Exception now thrown in the onclick by changes for Acme C647 (leave page unsaved work warning popup).\n        //                       For now just catch and continue; fix needed.\n        s += \"<map title='\"+CATALOGEXPLORERNODE.KEY_JS + escapeForHTML(this.obj.pk) + \"' id='\"+this.eltId+\"' \" + (\" class='itemlevel' \");\n        s += \" oncontextmenu=\\\"\"+ this.jsRef+\".showItemContextMenu()\\\">\";\n        s += label;\n        s += \"</map>\";\n    }\n\n    if(this.isCategory)\n    {\n        var itmCount = this.obj.getItemCount();\n        if (itmCount != 0)\n        {\n            // XXX 6/25/03, Pat - JS Exception now thrown in the onclick by changes for Acme C647 (leave page unsaved work warning popup).\n            //                       For now just catch and continue; fix needed.\n            s += this.getMultipleItemsLink(itmCount);\n        }\n    }\n\n    // var expId = this.tree.ctgExplorer.id;\n    //    s = \"<span onmouseover=\\\"CatalogExplorer[\"+expId+\"].setDebug(CatalogExplorer[\"+expId+\"].tree['\"+this.eltId+\"'].debug())\\\" onmouseout='CatalogExplorer[\"+expId+\"].setDebug(\\\"\\\")'>\" + s + \"</span>\";\n    return s;\n    };\n\n\nCatNode.prototype.getMultipleItemsLink =\n   function (itmCount) {\n       var action = CatalogExplorer.ACTION_SELECT_CATEGORY_ITEMS.name;\n       var res = \"&nbsp;[\";\n       var label = itmCount + \" \" + (itmCount <= 1 ? \"");
      // itmCount of 1 or less takes the singular word and larger counts take the plural. toString
      // calls this only for a nonzero count, so 5 yields "5 " plus the items word inside the
      // brackets.
      out.print(ctx.getMessage(ResourceList.CATALOG_LEXICON_ITEM_LOWERCASE).toString());
      out.write("\" : \"");
      out.print(ctx.getMessage(ResourceList.CATALOG_LEXICON_ITEMS).toString());
      // Without a handler for ACTION_SELECT_CATEGORY_ITEMS, only the bare count label appears
      // between the brackets.
      out.write("\");\n\n       if (this.tree.ctgExplorer.getHandler(action))\n       {\n           res += \"<a id='\"+this.eltId+\"_itmCount' href='' \"\n               + \"oncontextmenu=\\\"\" + this.jsRef + \".showItemCountContextMenu()\\\"\"\n               + \"onclick=\\\"\"+this.jsRef+\".listItems();return false;\\\">\"+ '");
      // The view word becomes a quoted string literal that is joined in front of the count label
      // inside the link.
      out.print(ctx.getMessage(ResourceList.CATALOG_LEXICON_VIEW).toString());
      out.write("'\n               + label + \"</a>\";\n       }\n       else\n       {\n           res += label;\n       }\n       res += \"]\";\n       return res;\n   };\n\nCatNode.prototype.listItems =\n    function () {\n        var catId = this.obj.id;\n        var ctgId = this.tree.ctgId;\n        var ctrId = this.tree.ctrId;\n        var selId = this.tree.selId;\n        var verId = this.tree.verId;\n\n        this.tree.ctgExplorer.listItems(catId, ctgId, selId, ctrId, verId);\n    };\n\n\nCatNode.prototype.editItem =\n    function () {\n      this.tree.ctgExplorer.editItem(this.tree.ctgId, this.obj.id, this.tree.ctrId, this.tree.verId, this.parent.dbId, this.obj.pk);\n    };\n\nCatNode.prototype.editCategory =\n   function () {\n        this.tree.ctgExplorer.editCategory(this.tree.ctrId, this.obj.id, this.tree.verId, this.getDisplayPath(), this.obj.pk);\n };\n\nCatNode.prototype.debug =\n    function () {\n        var debugStr = \"[node: \"+ this.eltId + \";<br> parent:\"+ this.parent.dbId+\"]\" + this.obj.toString();\n        return debugStr;\n    };\n\nCatNode.prototype.onCut =\n    function () {\n        var elt = document.getElementById(this.eltId);\n        elt.oldClass = elt.className;\n        elt.className = 'nodecut';\n    };\n\nCatNode.prototype.onUnCut =\n    function () {\n        var elt = document.getElementById(this.eltId);\n        elt.className = elt.oldClass;\n    };\n\nCatNode.prototype.isLeaf =\n    function () {\n        return this.obj.isLeaf();\n    };\n\nCatNode.prototype.getIcon =\n    function () {\n    var result = this.obj.getIcon(this.isExpanded);\n    return result;\n    };\n\nCatNode.prototype.getPath =\n    function() {\n        var n = this;\n        var path = \"\";\n        while(n.parent)\n        {\n            path = n.obj.path + '\\uF8FF' +path;\n            n = n.parent;\n        }\n        return path;\n    };\nCatNode.prototype.getDisplayPath =\n    function() {\n        var n = this;\n        var path = \"\";\n        while(n.parent)\n        {\n            path = n.name + (path != \"\" ? '\\uF8FF' + path : path);\n            n = n.parent;\n        }\n        return path;\n    };\n\nCatNode.prototype.populate =\n    function () {\n              this.obj.isPopulated = true;\n              this.tree.ctgExplorer.subtreeServerSubmit(this.tree.ctrId, this.obj.id, this.eltId);\n    };\n\n\nCatNode.prototype.isPopulated =\n    function() {\n        return this.obj.isPopulated;\n    };\n\nCatNode.prototype.showItemCountContextMenu = function () {\n    this.tree.ctgExplorer.showItemCountCtxMenu(this);\n};\n\nCatNode.prototype.showItemContextMenu = function () {\n    this.tree.ctgExplorer.showItemCtxMenu(this);\n};\n\nCatNode.prototype.showCategoryContextMenu = function () {\n    this.tree.ctgExplorer.showCategoryCtxMenu(this);\n};\n");
    } catch (Throwable t) {
    	// Drops buffered, partly written script so that only the error handling output is sent; an
    	// unbuffered writer has nothing to clear.
    	if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        // If the page context was never created, the throwable is dropped here without further
        // handling.
        if (pageContext != null) pageContext.handlePageException(t);
      } finally {
        // Runs on success and on failure, so any tag handlers pushed during the request are always
        // released.
        while (!vTryResources.empty()) {
          ((Tag) vTryResources.pop()).release();
        }
        // Returns the page context to the factory that created it; if obtaining the factory
        // failed, there is nothing to release.
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
      }
    }
}
