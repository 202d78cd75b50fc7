/*
 * Serves a JavaScript source that defines OrgNode, a tree node whose prototype is a CatNode.
 * _jspService sets up the page context and writer, makes sure the session holds an AustinContext
 * under "ctx", then writes the fixed script. On any Throwable it clears the buffered output and
 * passes the error to the page context, and the page context is released afterwards.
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

public class organizationExplorerNode extends HttpJspBase {


    public organizationExplorerNode( ) {
    }

    /**
     * Static flag shared by every instance; it is set once under the lock below so that _jspx_init
     * is skipped afterwards.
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
        JspWriter _jspx_out = null;
        Stack _jspx_TagStack = new Stack();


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
            // Every character written by this script is ASCII, so this charset changes none of the
            // output.
            response.setContentType("text/html;charset=ISO-8859-1");
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

            out.write("// Example Confidential\n");
            out.write("// OCO Source Materials\n");
            out.write("// 5724-I68.\n");
            out.write("// (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n");
            out.write("// US Government Users Restricted Rights - Use, duplication or disclosure \n// restricted by GSA ADP Schedule Contract with Example Corp.\n\n");


    AustinContext ctx = null;
    // Same session-locked lookup as the explorer script: the bean is created and stored only when
    // the session lacks one.
    synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
            try {
                ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
            } catch (ClassNotFoundException exc) {
                throw new InstantiationException(exc.getMessage());
            } catch (Exception exc) {
                throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
            }
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
    }


            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            // init sets type to "organization" for categories and to itemType, "user", for
            // everything else. getIcon gives a node whose parent is the root (parent set,
            // grandparent null) the fixed TrigoTree.IMG_ORG. Any other node asks its obj for an
            // icon based on isExpanded. So a top-level organization shows IMG_ORG, a collapsed
            // user deeper down gets obj.getIcon(false), and the root itself, having no parent,
            // also falls to obj.
            out.write("\n\nfunction OrgNode() {\n}\n\nOrgNode.prototype = new CatNode();\n\nOrgNode.prototype.init =\n    function(obj) {\n        this.baseInit(obj);\n\n        if(this.isCategory)\n        {\n            this.type = \"organization\";\n        }\n        else\n        {\n            this.type = this.itemType;\n        }\n    };\n\nOrgNode.prototype.itemType = \"user\";\n\nOrgNode.prototype.getIcon =\n    function () {\n    var result;\n    var hasRootNodeAsParent = (this.parent != null && this.parent.parent == null );\n    if (hasRootNodeAsParent)\n    {\n       result = TrigoTree.IMG_ORG;\n    }\n    else\n    {\n        result = this.obj.getIcon(this.isExpanded);\n     }\n     return result;\n    };\n\n");
        } catch (Throwable t) {
            // Drops any half-written script before the page context handles the error.
            out = _jspx_out;
            if (out != null && out.getBufferSize() != 0) {
                out.clearBuffer();
            }
            if (pageContext != null) {
                pageContext.handlePageException(t);
            }
        } finally {
            while (!_jspx_TagStack.empty()) {
                ((Tag) _jspx_TagStack.pop()).release();
            }

            // Runs on success and failure alike, but only once the factory was obtained.
            if (_jspxFactory != null) {
                _jspxFactory.releasePageContext(pageContext);
            }
        }

    }

}
