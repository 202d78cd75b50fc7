/*
 * Serves a JavaScript resource defining SelectionsModule, a Module subclass for a selections
 * panel, plus a context-menu function, an edit menu item and a Selection record type. Server
 * values are baked into the script on each request: URLs built by Tools.getURL from the session's
 * AustinContext, the database codes of the static and dynamic selection types, and a localized
 * Edit label. In the browser, toString supplies the panel markup with its hidden forms and a
 * zero-size iframe. refresh posts to the selection server inside that iframe, and setContent
 * replaces the list area. editSelection chooses a target page by the selection's type code and
 * posts the selection's fields there.
 */
package js;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.context.AustinContext;
import common.enum_.gen.SelectionTypeEnum;
import common.locale.ResourceList;
import common.menu.Tools;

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

public class selectionsModule extends HttpJspBase
{
    /**
     * Page id from ResourceList; static, so shared by every request.
     */
    static int subMenu = ResourceList.PAGE_OBJ_MODULE_STATE_SERVER;
    /**
     * Static flag for the one-time _jspx_init call, tested and set under the lock in _jspService.
     */
    private static boolean _jspx_inited = false;

    public final void _jspx_init() throws JspException
    {
    }

    /**
     * Writes the script as a few large literals with request-time values printed between them. The
     * Context must be in hand before the first Tools.getURL call.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse  response)
        throws IOException, ServletException
    {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;

        Stack	stack = new Stack();


        try {


            if (!_jspx_inited) {
                synchronized (this) {
                    // Tested again inside the lock so a request that waited on the lock does not
                    // run the init a second time.
                    if (!_jspx_inited) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            // Declares UTF8, unlike the right-pane script, which also governs how the localized
            // Edit label printed below is encoded.
            response.setContentType("text/html;charset=UTF8");
            // The arguments ask for a session and an 8192-byte autoflushing buffer, so the catch
            // below can only discard output not yet flushed.
            pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

            // The header is written as JavaScript line comments so the served file stays a valid
            // script.
            out.write("// IBM Confidential\n");
            out.write("// OCO Source Materials\n");
            out.write("// 5724-I68.\n");
            out.write("// (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n");
            out.write("// US Government Users Restricted Rights - Use, duplication or disclosure \n");
            out.write("// restricted by GSA ADP Schedule Contract with IBM Corp.\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n");
    
	
  	AustinContext Context = null;
  	// Locking on the session makes the lookup and the create one step, so concurrent requests of
  	// one session share a single stored context.
  	synchronized (session) {
            Context = (AustinContext) pageContext.getAttribute("ctx",PageContext.SESSION_SCOPE);
            if (Context == null){
                try {
                    Context = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
                } catch (ClassNotFoundException exc) {
                    // Rethrown as a checked exception; it is caught by the Throwable handler below
                    // and passed to handlePageException.
                    throw new InstantiationException(exc.getMessage());
                } catch (Exception exc) {
                    throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
                }
                pageContext.setAttribute("ctx", Context, PageContext.SESSION_SCOPE);
  	    }
        }

            out.write("\n");
            out.write("\n");
            // The constructor stores itself in SelectionsModule.instance, and the refresh link and
            // the edit menu item reach the module only through that one reference. saveParams
            // returns an empty string, so the module keeps no parameters. toString starts building
            // the markup here, and the cat_preview_form action is printed into a single-quoted
            // attribute.
            out.write("\n\nfunction SelectionsModule()\n{\n    SelectionsModule.instance = this;\n    this.TYPE = \"SELECTIONS\";\n}\n\n// extends Module\nSelectionsModule.prototype = new Module();\n\nSelectionsModule.prototype.saveParams =\n    function() {\n        return \"\";\n    };\n\nSelectionsModule.prototype.getTitle =\n    function() {\n    \t// i18n_comment_out by tkaner, 2004-07-17\n        //return GENERAL_INFO_SELECTIONS_JS;\n        return SELECTIONSMODULE.SELECTIONS_JS;\n    };\n\nSelectionsModule.prototype.getMoniker =\n    function() {\n        return \"Selections\";\n    };\n\nSelectionsModule.prototype.toString =\n    function () {\n\n        var server =\n        \"<form method='post' name='cat_preview_form' action='");
            // The URL is printed raw between single quotes inside a double-quoted JavaScript
            // string, so it must contain neither quote character.
            out.print(Tools.getURL(Context, ResourceList.PAGE_OBJ_CAT_PREVIEW_SELECT));
            // selection_form has an empty action that editSelection fills in later. refresh posts
            // doit=view into the zero-size iframe, and setContent needs the selections_main_div
            // from toString to be in the document already. preview posts only the id to the
            // preview page and returns true. editSelection then compares sel.type with the codes
            // printed next.
            out.write("' target=rightframe > \\n\" +\n        \"   <input type=hidden name=selection_id value=''> \\n\" +\n        \"</form> \\n\" +\n\n        \"<form target=rightframe method=post name=selection_form action=''> \\n\" +\n        \"    <input type=hidden name=doit> \\n\" +\n        \"    <input type=hidden name=selection_name> \\n\" +\n        \"    <input type=hidden name=selection_id> \\n\" +\n        \"    <input type=hidden name=ctg_id> \\n\" +\n        \"    <input type=hidden name=ctg_version> \\n\" +\n        \"</form> \\n\" +\n\n        \" <form method='post' name='selection_modules_form' action='/utils/selectionServer.jsp' target='iframe_selection_server'> \\n\" +\n        \"   <input type=hidden name=doit> \\n\" +\n        \" </form> \\n\" +\n        \"  <iframe name=\\\"iframe_selection_server\\\" application=yes height=\\\"0\\\" width=\\\"0\\\"></iframe>\\n\";\n\n\t\t/* i18n_comment_out by tkaner, 2004-07-17\n\t        var selectionsBody =\n\t        \"<div id=selections_main_div> \" + GENERAL_INFO_LOADING_JS + \" </div> \\n\" +\n\t        \"<table border='0' cellspacing='0' cellpadding='0'> <tr> \\n\" +\n\t        \" <td> \\n\" +\n\t        \"   &nbsp;&nbsp;<a href='javascript:SelectionsModule.instance.refresh()'><img border=0 alt=\\\"\" + GENERAL_INFO_REFRESH_JS + \"\\\" src=\\\"/images/newlook/refresh.png\\\"></a>\\n\" +\n\t        \" </td> \\n\" +\n\t        \" </tr></table> \\n\";\n\t\t*/\n\t\t\n\t\t    var selectionsBody =\n\t        \"<div id=selections_main_div> \" + SELECTIONSMODULE.LOADING_JS + \" </div> \\n\" +\n\t        \"<table border='0' cellspacing='0' cellpadding='0'> <tr> \\n\" +\n\t        \" <td> \\n\" +\n\t        \"   &nbsp;&nbsp;<a href='javascript:SelectionsModule.instance.refresh()'><img border=0 alt=\\\"\" + SELECTIONSMODULE.REFRESH_JS + \"\\\" src=\\\"/images/newlook/refresh.png\\\"></a>\\n\" +\n\t        \" </td> \\n\" +\n\t        \" </tr></table> \\n\";\n\t\t\n        return server + selectionsBody;\n    };\n\nSelectionsModule.prototype.setContent =\n    function(div_content) {\n        document.getElementById(\"selections_main_div\").innerHTML = div_content;\n    };\n\n\nSelectionsModule.prototype.refresh =\n    function() {\n        var f = document.selection_modules_form;\n        f.doit.value = \"view\";\n        f.submit();\n    };\n\nSelectionsModule.prototype.preview =\n    function (selectionId) {\n        var formObj = document.cat_preview_form;\n        formObj.selection_id.value = selectionId;\n        formObj.submit();\n        return true;\n    };\n\n\nSelectionsModule.prototype.editSelection =\n    function (sel){\n        var formObj = document.selection_form;\n        formObj.doit.value = 'edit';\n        formObj.selection_id.value = sel.sid;\n        formObj.selection_name.value = sel.name;\n        formObj.ctg_id.value = sel.ctgid;\n        formObj.ctg_version.value = sel.verid;\n        if (sel.type == '");
            // The static selection type's db code, cast through Object, is printed inside single
            // quotes. A selection whose type equals it is posted to the browse-selection page.
            out.print(((common.enum_.Enum) (Object) SelectionTypeEnum.STATICSELECTION_ENUM).db);
            out.write("')\n        {\n            formObj.action = '");
            out.print(Tools.getURL(Context, ResourceList.PAGE_OBJ_CAT_BROWSE_SELECT));
            out.write("';\n        }\n        else if (sel.type == '");
            // The dynamic type's db code; a match is posted to the dynamic item-selection page
            // instead.
            out.print(((common.enum_.Enum) (Object) SelectionTypeEnum.DYNAMICSELECTION_ENUM).db);
            out.write("')\n        {\n            formObj.action = '");
            out.print(Tools.getURL(Context, ResourceList.PAGE_OBJ_CAT_ITEM_SEL_DYNAMIC));
            // Any other type returns false without submitting, and a successful submit also
            // returns false. showSelectionContextMenu builds a one-item menu whose Edit entry is
            // disabled when canedit is falsy. Every EditSelectionMenuItem shares one MenuItem
            // instance as its prototype.
            out.write("';\n        }\n        else\n        {\n            return false;\n        }\n        formObj.submit();\n        return false;\n    };\n\n\nfunction showSelectionContextMenu(selection)\n{\n    var menuItems =  [];\n    var addMenuItem = new EditSelectionMenuItem(selection);\n    if (!selection.canedit)\n    {\n        addMenuItem.disabled = true;\n    }\n    menuItems.push(addMenuItem);\n\n    showMenu(menuItems);\n}\n\n\nfunction EditSelectionMenuItem(selection)\n{\n    this.selection = selection;\n}\n\nEditSelectionMenuItem.prototype = new MenuItem(\"");
            // The localized Edit label is printed inside double quotes in the generated script.
            out.print(Context.getMessage(ResourceList.WORKFLOW_INFO_EDIT).toString());
            // The callback reads this.selection, so it expects to be called with the menu item as
            // this. Selection only stores its eight constructor arguments; its type is the value
            // compared against the printed codes in editSelection.
            out.write("\",\n                                               function() {\n                                                   SelectionsModule.instance.editSelection(this.selection);\n                                               });\n\n\nfunction Selection(sid, ctgid, ctrid, verid, name, type, canedit, candelete)\n{\n    this.sid = sid;\n    this.ctgid = ctgid;\n    this.ctrid = ctrid;\n    this.verid = verid;\n    this.name = name;\n    this.type = type;\n    this.canedit = canedit;\n    this.candelete = candelete;\n}\n\n");

        } catch( Throwable t ) {
            // A non-zero buffer size means output is buffered, so the partly written script is
            // dropped before the exception goes to the page context.
            if( out!= null && out.getBufferSize() != 0 )
                out.clearBuffer();
            if( pageContext != null ) pageContext.handlePageException( t );
        } finally {
              	// Releases any tags left on the stack and always returns the page context to the
              	// factory.
              	while( ! stack.empty() )
               	     ((Tag)stack.pop()).release();
                        if( _jspxFactory != null ) _jspxFactory.releasePageContext(pageContext);
        }
   }
}
