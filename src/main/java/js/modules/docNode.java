/*
 * Serves, as the response body, the JavaScript that defines DocNode, the tree node type for
 * document store directories and files. Each request runs a one-time init, gets a page context,
 * makes sure the session holds a "ctx" bean, and then writes one fixed script. In that script a
 * DocNode is a directory when type is "d" and a file when it is "f", and it inherits the rest of
 * its behaviour from TreeNode. Its populate method hands listing off to tree.container.list, so
 * the node depends on the explorer object that owns its tree.
 */
package js.modules;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.context.AustinContext;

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
 * Emits the DocNode script: a TrigoTree node for a document store directory or file.
 */public
class docNode extends HttpJspBase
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
        docNode docNode = this;
        ServletContext application = null;
        ServletConfig config = null;
        JspWriter out = null;
        Object page = docNode;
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
            // output buffer and auto-flush on; the session and writer fetched below come from this
            // context.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

            // Writes a fixed block of comment lines ahead of the script.
            out.write("// Examplesoft Confidential\n// OCO Source Materials\n// 5724-I68.\n// (C) Copyright Examplesoft 2000, 2004 - All Rights Reserved.\n// US Government Users Restricted Rights - Use, duplication or disclosure \n// restricted by GSA ADP Schedule Contract with Examplesoft\n\n");

            AustinContext ctx = null;
            // Holding the session lock makes the lookup and the create-and-store one step, so
            // concurrent requests from one session share a single bean.
            synchronized (session) {
                ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null){
                    try {
                        // A ClassNotFoundException is rethrown as InstantiationException, and any
                        // other failure is wrapped in a ServletException naming the class; both
                        // land in the outer catch.
                        ctx = (AustinContext) java.beans.Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
                    } catch (ClassNotFoundException exc) {
                        throw new InstantiationException(exc.getMessage());
                    } catch (Exception exc) {
                        throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
                    }
                    // The bean is stored only after it is created, so a failed create leaves the
                    // attribute unset and a later request tries again.
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }
            // In the script, getPath walks up through parents and stops at the node that has none,
            // so the root adds no segment: root > "a" > "b" gives "a/b". The toString method
            // renders "d" and "f" nodes as links whose onclick finds the explorer via
            // DocStoreExplorer[tree.container.id] and the node via eltId; any other type renders
            // as its bare name. The isLeaf method is true for every type except "d". The populate
            // method sets _isPopulated before it asks the container to list.
            out.write("\n\n\nfunction DocNode(name)\n{\n    this.name = name;\n\n    this._isPopulated = false;\n    this.isExpanded = false;\n    this.type = \"d\";\n    this.children = [];\n}\n\nDocNode.prototype = new TreeNode();\n\n\nDocNode.prototype.init =\n    function(obj) {\n    this.baseInit(obj);\n }\n\nDocNode.prototype.baseInit =\n    function(obj) {\n    this.name = obj;\n    this.isExpanded = false;\n}\n\nDocNode.prototype.setType =\n    function (type) {\n        this.type = type;\n    };\n\nDocNode.prototype.toString =\n    function() {\n        var s = \"\";\n        if(this.type == \"d\")\n        {\n            var re = new RegExp(\"[\\\"]\", \"g\");\n            var escapedPath = this.getPath().replace(re, \"\\\\\\\"\");\n            s = \"<a href='' onclick='var explorer = DocStoreExplorer[\" + this.tree.container.id + \"]; var node = explorer.tree.getNode(\\\"\"+this.eltId+\"\\\"); explorer.browseDirectory(node); return false;'>\" + this.name + \"</a>\";\n        }\n        else if(this.type == \"f\")\n        {\n            var re = new RegExp(\"[\\\"]\", \"g\");\n            var escapedPath = this.getPath().replace(re, \"\\\\\\\"\");\n            s = \"<a href='' onclick='var explorer = DocStoreExplorer[\" + this.tree.container.id + \"]; var node = explorer.tree.getNode(\\\"\"+this.eltId+\"\\\"); explorer.browseFile(node); return false;'>\" + this.name + \"</a>\";\n        }\n        else\n        {\n            s = this.name;\n        }\n\n        return s;\n    };\n\nDocNode.prototype.isLeaf =\n    function () {\n        // is a leaf if if aint a directory\n        return this.type != \"d\";\n    };\n\nDocNode.prototype.getIcon =\n    function () {\n        if(this.type == \"d\")\n        {\n            return this.isExpanded ? TrigoTree.IMG_FOLDER_EXPANDED : TrigoTree.IMG_FOLDER;\n        }\n        else\n        {\n            return TrigoTree.IMG_PAPER;\n        }\n    };\n\n DocNode.prototype.populate =\n     function () {\n         this._isPopulated = true;\n         this.tree.container.list(this);\n     };\n\nDocNode.prototype.getPath =\n    function() {\n        var n = this;\n        var path = \"\";\n        while(n.parent)\n        {\n            path = n.name + (path != \"\" ? '/' + path : \"\");\n            n = n.parent;\n        }\n\n        return path;\n    };\n\nDocNode.prototype.isPopulated =\n    function () {\n        return this._isPopulated;\n    };\n");
        } catch( Throwable t ) {
            // Buffered but unflushed script text is discarded so that a partial script is not sent
            // along with the error; output that was already flushed stays sent.
            if( out != null && out.getBufferSize() != 0 )
                out.clearBuffer();
            if( pageContext != null ) pageContext.handlePageException( t );
        } finally {
            // Runs on every path, so the page context always goes back to the factory, even after
            // an error.
            if( _jspxFactory != null ) _jspxFactory.releasePageContext(pageContext);
            // Releases any tags still on the stack; this page pushes none, so the loop finds the
            // stack empty.
            while(!_jspx_iter.empty()){
                ((Tag)_jspx_iter.pop()).release();
            }
        }
    }
}
