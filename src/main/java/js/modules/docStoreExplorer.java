/*
 * Serves the JavaScript for DocStoreExplorer, a browser-side tree of the document store built from
 * TrigoTree and DocNode. Request handling matches the DocNode script: one-time init, a page
 * context, a session "ctx" bean, then the script text. Three page URLs inside the script are
 * computed on the server with Tools.getURL(ctx, ...) and printed in as string literals. In the
 * browser, refresh and list send asynchronous GET requests with method=LIST to
 * /modules/docStoreExplorer.jsp, and both route the reply to onList, which adds children and
 * paints the tree. DocNode.populate reaches list through tree.container, which refresh sets to the
 * explorer.
 */
package js.modules;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.menu.Tools;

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
 * Apart from the three printed URLs, which depend on the session's ctx, every request gets the
 * same script.
 */
public
class docStoreExplorer extends HttpJspBase
{


    /**
     * Static, so it is shared by every instance; once it is true, later requests skip the
     * synchronized block.
     */
    private static boolean _jspx_inited = false;

    public final void _jspx_init()
        throws JspException
        { }
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException
    {
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        docStoreExplorer docStoreExplorer = this;
        ServletContext application = null;
        ServletConfig config = null;
        JspWriter out = null;
        Object page = docStoreExplorer;
        JspWriter _jspx_out = null;
        Stack _jspx_iter;
        _jspx_iter = new Stack();
        try
        {
            // The flag is checked again inside the lock so that two requests that both pass the
            // outer test do not both run _jspx_init.
            if (_jspx_inited == false)
            {
                synchronized (this)
                {
                    if (_jspx_inited == false)
                    {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // The arguments are an empty error page URL, session participation on, an 8192-byte
            // buffer and auto-flush on; the session used for the bean lock comes from here.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

            out.write("// Examplesoft Confidential\n// OCO Source Materials\n// 5724-I68.\n// (C) Copyright Examplesoft 2000, 2004 - All Rights Reserved.\n// US Government Users Restricted Rights - Use, duplication or disclosure \n// restricted by GSA ADP Schedule Contract with Examplesoft\n\n");
            // These writes add only blank lines to the script output.
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n");
            out.write("\n\n");

            AustinContext ctx = null;
            // Holding the session lock makes the lookup and the create-and-store one step, so
            // concurrent requests from one session share one bean, and that bean feeds
            // Tools.getURL below.
            synchronized (session) {
                ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null){
                    try {
                        // A ClassNotFoundException becomes InstantiationException, and any other
                        // failure becomes a ServletException; both reach the outer catch, so no
                        // URLs are printed.
                        ctx = (AustinContext) java.beans.Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
                    } catch (ClassNotFoundException exc) {
                        throw new InstantiationException(exc.getMessage());
                    } catch (Exception exc) {
                        throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
                    }
                    // The bean is stored only after it is created, so a failed create leaves the
                    // attribute unset for a later request to retry.
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }
            out.write("\n\n<!--i18n_begin by devuser, 2004-07-17 -->\n");
            // The constructor registers the instance in DocStoreExplorer[id]; the inline onclick
            // code from DocNode.toString and the refresh link look it up there. The element ids
            // come from id: "x" gives "x_treePane" and "x_elt_id". One xmlhttp object serves every
            // request, and each call reassigns its onreadystatechange. The refresh method replaces
            // the whole tree and asks with an empty path. The list method prefixes "/", so node
            // "b" under "a" requests path=/a/b.
            out.write("\n<!--i18n_end                            -->\nfunction DocStoreExplorer(id)\n{\n    this.id = id;\n    this.xmlhttp = XmlHttp.create();\n    this.url = \"/modules/docStoreExplorer.jsp\";\n\n    DocStoreExplorer[this.id] = this;\n\n\n    this.TREE_ELT_ID = this.id + \"_treePane\";\n    this.ELT_ID = this.id + \"_elt_id\";\n\n    this.TYPE = \"DOCSTOREEXPLORER\";\n}\n\nDocStoreExplorer.prototype.getTitle =\n    function() {\n        return \"\" + DOCSTOREEXPLORER.DOCUMENTS_JS + \"\";\n    };\n\nDocStoreExplorer.prototype.getMoniker =\n    function() {\n        return \"Document Store\";\n    };\n\nDocStoreExplorer.prototype.toString =\n    function () {\n\n        var res = \"\"\n        + \"<div id='\"+this.ELT_ID+\"' oncontextmenu=\\\"\\\">\"\n        + \"  <div>\"\n        + \"    <a href='javascript:DocStoreExplorer[\\\"\"+this.id+\"\\\"].refresh()'><img border=0 alt=\\\"\" + DOCSTOREEXPLORER.REFRESH_JS + \"\\\" src=\\\"/images/newlook/refresh.png\\\"></a>\\n\"\n        + \"  </div>\"\n        + \"  <div id='\"+this.TREE_ELT_ID+\"'>\"\n        + \"  </div>\"\n        + \"</div>\";\n\n        return res;\n    };\n\nDocStoreExplorer.prototype.refresh =\n    function () {\n        document.getElementById(this.TREE_ELT_ID).innerHTML = DOCSTOREEXPLORER.LOADING_JS;\n        var tree = new TrigoTree(this.id + \"_tree\");\n        tree.Node = DocNode;\n        tree.ref = \"DocStoreExplorer['\"+this.id +\"'].tree\";\n        tree.container = this;\n        tree.rootNode = new DocNode(\"root\");\n        this.tree = tree;\n\n        var server = this.xmlhttp;\n        var ASYNC = true;\n        server.Open(\"GET\", this.url + \"?method=LIST&path=\", ASYNC);\n        var self = this;\n        var node = this.tree.rootNode;\n        server.onreadystatechange = function() {self.onList(node);};\n        server.send();\n    };\n\nDocStoreExplorer.prototype.list =\n     function (node) {\n         var server = this.xmlhttp;\n         var ASYNC = true;\n         server.Open(\"GET\", this.url + \"?method=LIST&path=/\" + node.getPath(), ASYNC);\n         var self = this;\n         server.onreadystatechange = function() {self.onList(node);};\n         server.send();\n     };\n\nDocStoreExplorer.prototype.browseDirectory =\n    function(treeNode) {\n        var frame = getFrame(\"rightframe\");\n        var base = \"");
            // The server-side URL of the directory browse page becomes the base in
            // browseDirectory, which adds a trailing slash: path "a/b" is sent as
            // docstore_selected_path=a/b/ after escape.
            out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_BROWSE_DOCSTORE));
            out.write("\";\n        var args = \"doit=browse&docstore_selected_path=\" + escape(treeNode.getPath()) + \"/\";\n        frame.window.location = base + \"?\" + args;\n    };\n\nDocStoreExplorer.prototype.browseFile=\n    function(treeNode) {\n        var base = \"");
            // The server-side URL of the document view page becomes the base in browseFile.
            out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_VIEW_DOCUMENT_CONTENT));
            // With isScript false, browseFile takes the else branch, which opens
            // base?doit=browse&docstore_selected_path=<escaped path> in a new window with no
            // trailing slash.
            out.write("\";\n        var path = treeNode.getPath();\n        // disable isScript for now\n        var isScript = false; // (path.indexOf(\"scripts\") == 0);\n        if(isScript)\n        {\n            var frame = getFrame(\"rightframe\");\n            var base = \"");
            // This printed URL is the base inside the isScript branch of browseFile.
            out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_EDIT_SCRIPT));
            // In the script, onList acts only at readyState 4. It adds all type 'd' entries before
            // all type 'f' entries, so directories come first. A node with no eltId is treated as
            // the root: the whole tree is drawn into TREE_ELT_ID; otherwise only that node's
            // children are repainted. An error element, or a null or empty document, triggers an
            // alert. The onRender method sets the first frame column to max(250, tree width) + 25,
            // so a width of 200 gives "275,*".
            out.write("\";\n            var path = treeNode.parent.getPath();\n            var args = \"doit=edit&script_name=\" + escape(treeNode.name) +\"&path=\" + path + '/';\n            frame.window.location = base + \"?\" + args;\n        }\n        else\n        {\n            var args = \"doit=browse&docstore_selected_path=\" + escape(treeNode.getPath());\n            window.open(base + \"?\" + args , \"_blank\");\n        }\n    };\n\nDocStoreExplorer.prototype.onList =\n    function (node) {\n        if(this.xmlhttp.readyState == 4)\n        {\n\n            var xmldoc = this.xmlhttp.responseXML;\n            if(xmldoc != null && xmldoc.xml != \"\")\n            {\n                var errorNode = xmldoc.selectSingleNode(\"/docStoreService/error\");\n                if(errorNode == null)\n                {\n\n                    {\n                        var dirs = xmldoc.selectNodes(\"/docStoreService/list/entry[@type='d']/@name\");\n                        for(var i = 0; i < dirs.length; i++)\n                        {\n                            var newNode = this.tree.newNode(dirs[i].text);\n                            node.add(newNode);\n                        }\n                    }\n\n                    {\n                        var files = xmldoc.selectNodes(\"/docStoreService/list/entry[@type='f']/@name\");\n                        for(var i = 0; i < files.length; i++)\n                        {\n                            var newNode = this.tree.newNode(files[i].text);\n                            newNode.setType(\"f\");\n                            node.add(newNode);\n                        }\n                    }\n\n                    if(!node.eltId)\n                    {\n                        // it's the root node, so draw tree for the first time\n                        document.getElementById(this.TREE_ELT_ID).innerHTML = this.tree.display2();\n                    }\n                    else\n                    {\n                        this.tree.repaintChildren(node.eltId);\n                    }\n                }\n                else\n                {\n                    // do error processing\n                    alert(DOCSTOREEXPLORER.EXCEPTION_OCCURRED_JS);\n                }\n            }\n            else\n            {\n                alert(DOCSTOREEXPLORER.UNEXPECTED_EXCEPTION_JS);\n            }\n        }\n    };\n\nDocStoreExplorer.prototype.onRender =\n    function () {\n        var v = parent.document.body.cols;\n        var frameWidth = parseInt(v.substring(0,  v.indexOf(',')));\n\n        var viewPortSize = document.getElementById(\"trigotreetable_\" + this.id + \"_tree\").clientWidth;\n\n          // don't make it smaller than 270\n        viewPortSize = Math.max(250, viewPortSize);\n        parent.document.body.cols= (viewPortSize+25) + \",*\";\n\n        document.all.catnavdiv.style.overflowX = 'hidden';\n    };\n\n\nDocStoreExplorer.prototype.saveParams =\n    function () {\n        return \"\";\n    };\n");
        } catch( Throwable t ) {
            // Buffered but unflushed script text is discarded so that a partial script is not sent
            // with the error.
            if( out != null && out.getBufferSize() != 0 )
                out.clearBuffer();
            if( pageContext != null ) pageContext.handlePageException( t );
        } finally {
            // Runs on every path, so the page context always goes back to the factory.
            if( _jspxFactory != null ) _jspxFactory.releasePageContext(pageContext);
            // Releases any tags still on the stack; this page pushes none, so it stays empty.
            while(!_jspx_iter.empty()){
                ((Tag)_jspx_iter.pop()).release();
            }
        }
    }
}
