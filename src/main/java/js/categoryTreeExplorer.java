/*
 * Serves a JavaScript script, sent as ISO-8859-1 text/html, that defines CategoryTreeExplorer and
 * its search and configuration types as specializations of the catalog explorer types. Each
 * request runs the one-time init check and makes sure the session holds an AustinContext bean. It
 * then writes the script as fixed text, with no values spliced in. Errors clear the buffer and go
 * to the page context's error handling, and the page context is released at the end.
 */
package js;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.context.AustinContext;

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
 * Servlet with all per-request work in _jspService.
 */
public class categoryTreeExplorer extends HttpJspBase {

    public categoryTreeExplorer( ) {
    }

	/**
	 * Shared by all instances; set once the first request has run the empty _jspx_init.
	 */
	private static boolean _jspx_inited = false;
	public final void _jspx_init() throws JspException {

	}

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
		Stack vTryResources = new Stack();


		try {
			// The unlocked test avoids the monitor after the first request; the locked retest lets
			// only one thread run the init.
			if (!_jspx_inited) {
				synchronized(this) {
					if (!_jspx_inited){
						_jspx_init();
						_jspx_inited = true;
					}
				}
			}
			_jspxFactory = JspFactory.getDefaultFactory();
			response.setContentType("text/html;charset=ISO-8859-1");
			// Requests a session, an 8192-byte buffer and auto-flush; the session obtained below
			// is what the bean check locks on.
			pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, (int)8192, true);
			application = pageContext.getServletContext();
			config = pageContext.getServletConfig();
			session = pageContext.getSession();
			out = pageContext.getOut();
			_jspx_out = out;

      out.write("// Example Confidential\n// OCO Source Materials\n// 5724-I68.\n// (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n// US Government Users Restricted Rights - Use, duplication or disclosure \n// restricted by GSA ADP Schedule Contract with Example Corp.\n\n");
      Object specialCtx = null;
      int ctxCreated = 0;
      // session-scoped context bean, created on first use
      synchronized (session) {
        // Only tests for presence, because this script uses no bean value; the check makes sure
        // the session holds one for its later requests.
        if ((AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE) == null) {
          ctxCreated = 1;
          AustinContext ctx;
          try {
            ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(),
                    "common.context.AustinContext");
          } catch (ClassNotFoundException e) {
            // Raised inside the outer try, so it reaches the catch block below rather than leaving
            // the method.
            throw new InstantiationException(e.getMessage());
          } catch (Exception e) {
            throw new ServletException(" Cannot create bean of class common.context.AustinContext", e);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write("\n\n");
      out.write("\n\n<!--i18n_begin by devuser, 2004-07-17 -->\n");
      out.write('\n');
      // In the script, newTreeSpecial makes the tree build its nodes with CatNode. init runs
      // baseInit first, then creates and initializes the search, then the configuration object,
      // each given this explorer. The search always reports "CATEGORY_SEARCH", shows category
      // search by default and returns no item/category toggle. loadConfData submits the
      // configuration form only when checkLock returns true, after copying the explorer id and
      // ctrId into it.
      out.write("\n<!--i18n_end                            -->\n\nfunction CategoryTreeExplorer()\n{\n}\nCategoryTreeExplorer.prototype = new CatalogExplorer();\n\nCategoryTreeExplorer.prototype.catalog_type = \"CATEGORY_TREE\";  // either CATALOG or ORGANIZATION from CatalogTypeEnum\nCategoryTreeExplorer.prototype.module_url = \"/cynetra/catalogExplorerServer.jsp?catalogType=CATEGORY_TREE\";\nCategoryTreeExplorer.prototype.type = Module.CATEGORY_TREE_EXPLORER;\n\n\nCategoryTreeExplorer.prototype.newTreeSpecial =\n    function () {\n        this.tree.Node = CatNode;\n}\n\n\nfunction CategoryTreeExplorerSearch()\n{\n}\n\nCategoryTreeExplorerSearch.prototype = new CatalogExplorerSearch();\n\n\nCategoryTreeExplorerSearch.prototype.specialInit = function(explorer)\n{\n    this.searchSelectName = this.SEARCH_COLUMNS_CATEGORY_ID;\n}\n\n\n\nCategoryTreeExplorerSearch.prototype.showCategorySearchByDefault =\n    function() {\n       return true;\n       }\n\n\n\nCategoryTreeExplorer.prototype.init =\n     function(id, ctgName)\n {\n     this.baseInit(id, ctgName);\n     this.search = new CategoryTreeExplorerSearch();\n     this.search.init(this);\n      this.conf = new CategoryTreeExplorerConf();\n      this.conf.start_up(this);\n }\n\n\n\n\n\nCategoryTreeExplorer.prototype.getTitle =\n    function () {\n        return CATEGORYTREEEXPLORER.HIERARCHY_JS +\" [\" + this.ctgName + \"]\";\n    };\n\nCategoryTreeExplorer.prototype.getMoniker =\n    function () {\n        return \"CategoryTreeExplorer::\" + this.ctgName;\n    };\n\n\nCategoryTreeExplorerSearch.prototype.getRowWithColumnsToSearchOn =\n    function() {\n        var result;\n        result =  this.getRowWithColumnsToSearchOnForCategory();\n        return result;\n    }\n\n\n\n\nCategoryTreeExplorerSearch.prototype.getToggleItemCategorySearch =\n    function() {\n        return  \"\";\n        }\n\n\nCategoryTreeExplorerSearch.prototype.getSearchType =\n    function(searchTypeEltName1, searchTypeEltName2, searchFormName) {\n        return \"\\\"CATEGORY_SEARCH\\\"\";\n    }\n\n\nfunction CategoryTreeExplorerConf()\n{\n}\n\n\nCategoryTreeExplorerConf.prototype = new CatalogExplorerConf();\n\n\nCategoryTreeExplorerConf.prototype.initSelection =\n    function(selections) {\n    };\n\n\nCategoryTreeExplorerConf.prototype.loadConfData =\n    function() {\n        if(this.explorer.checkLock())\n        {\n            var f = document.getElementById(this.getFormName());\n            f.ctgExplorerId.value = this.explorer.id;\n            f.ctrId.value = this.explorer.ctrId;\n            //f.verId.value = this.explorer.verId;\n            f.submit();\n        }\n    };\n\n\nCategoryTreeExplorerConf.prototype.getShowPopulatedCategoriesCheckbox =\n    function(versions) {\n                return \"\";\n    };\n\n\n\n\n\n\n\n\n\n\n\n");
    } catch (Throwable t) {
    	// Drops buffered output that was not yet flushed before the error handling writes.
    	if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
      } finally {
        // Releases any tag handlers pushed during the request, newest first, on every exit.
        while (!vTryResources.empty()) {
          ((Tag) vTryResources.pop()).release();
        }
        // Returns the page context to the factory even after an error.
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
      }
    }
}
