/*
 * Serves the shared client-side JavaScript base for navigation modules. A Module constructor
 * registers each instance as a property of Module itself under 'module_' plus its id, and helper
 * functions scan that registry. Prototype methods render the framed pane, collapse or expand it,
 * remove it, and announce an insert. Each state change is reported by filling the hidden
 * module_state_server_form and submitting it into a zero-size iframe, so the page is not navigated
 * away. The form action is the module state server URL, resolved from the session's AustinContext
 * through Tools.getURL. A content object placed in a Module must supply TYPE, toString and
 * saveParams.
 */
package js;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.context.AustinContext;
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

public class module extends HttpJspBase {

  /**
   * Static flag shared by every instance; _jspx_init runs on a request only while it is still
   * false.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws JspException {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Stack _jspx_iContext = new Stack();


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
      response.setContentType("text/html;charset=ISO-8859-1");
      // No error page URL, a session is required, an 8192-byte buffer is used and autoflush is on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
                  "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("<!-- \n");
      out.write("-- Acme Confidential\n");
      out.write("-- OCO Source Materials\n");
      out.write("-- 5724-I68.\n");
      out.write("-- (C) Copyright Acme Corp. 2000, 2004 - All Rights Reserved.\n");
      out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure \n");
      out.write("-- restricted by GSA ADP Schedule Contract with Acme Corp.\n");
      out.write("--> \n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
AustinContext ctx = null;
      // Lookup and creation happen under the session lock so one session stores a single
      // AustinContext, the same one the form URL below is built from.
      synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){   
          try {
								ctx = (AustinContext) Beans.instantiate(this.getClass()
										.getClassLoader(), "common.context.AustinContext");
							} catch (ClassNotFoundException exc) {
								// Both failures reach the outer Throwable handler and go to
								// handlePageException.
								throw new InstantiationException(exc.getMessage());
							} catch (Exception exc) {
								throw new ServletException(
										" Cannot create bean of class "
												+ "common.context.AustinContext", exc);
							}
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write("\n");
      out.write("\n");
      out.write("\n");
      // The Module function object doubles as the registry: Module['module_'+id] holds the
      // instance, and type is copied from the content's TYPE.
      out.write("function Module(id, title, content)\n");
      out.write("{\n");
      out.write("    this.id = 'module_' + id;\n");
      out.write("    Module[this.id] = this;\n");
      out.write("    this.title = title;\n");
      out.write("    this.content = content;\n");
      out.write("    this.expanded = true;\n");
      out.write("\n");
      out.write("    this.type = content.TYPE;\n");
      out.write("}\n");
      out.write("\n");
      // Walks every enumerable property of Module and skips null entries, which is how instances
      // cleared by remove drop out of the result.
      out.write("function getActiveModules()\n");
      out.write("{\n");
      out.write("    var activeMods = new Array();\n");
      out.write("    var count = 0;\n");
      out.write("    for (mod in Module)\n");
      out.write("    {\n");
      out.write("        if (Module[mod] != null)\n");
      out.write("            activeMods[count++] = Module[mod];\n");
      out.write("    }\n");
      out.write("    return activeMods;\n");
      out.write("}\n");
      out.write("\n");
      // Example: containsModule("CUSTOMPAGES") is true once a registered module's content has that
      // TYPE and has not been removed.
      out.write("function containsModule(type)\n");
      out.write("{\n");
      out.write("    var al = getActiveModules();\n");
      out.write("    for (var i=0; i < al.length; i++)\n");
      out.write("    {\n");
      out.write("        var mod = al[i];\n");
      out.write("        if (mod.type == type)\n");
      out.write("            return true;\n");
      out.write("    }\n");
      out.write("    return false;\n");
      out.write("}\n");
      out.write("\n");
      // Refreshes only the catalog, organization and category tree explorer types, and only those
      // whose content ctgId equals ctg_id.
      out.write("function refreshCatalogModule(ctg_id)\n");
      out.write("{\n");
      out.write("    var al = getActiveModules();\n");
      out.write("    for (var i=0; i < al.length; i++)\n");
      out.write("    {\n");
      out.write("        var mod = al[i];\n");
      out.write("        if (mod.type == \"CATALOGEXPLORER\" || mod.type == \"ORGANIZATIONEXPLORER\" || mod.type == \"CATEGORYTREEEXPLORER\" )\n");
      out.write("        {\n");
      out.write("            if (mod.content.ctgId == ctg_id)\n");
      out.write("            {\n");
      out.write("                mod.content.refresh();\n");
      out.write("            }\n");
      out.write("        }\n");
      out.write("    }\n");
      out.write("}\n");
      out.write("\n");
      // Emits ids that the other methods depend on: 'modulepane_'+id for remove, id+'Tab3' for the
      // toggle icon and id+'Content' for the body. The header images call back through the Module
      // registry by id, and the content's own toString fills the body.
      out.write("Module.prototype.toString =\n");
      out.write("    function() {\n");
      out.write("        var ctgId = this.ctgId;\n");
      out.write("        var res =\n");
      out.write("        \"<div id='modulepane_\" + this.id+\"'> \\n\" +\n");
      out.write("        \"   <table cellspacing=\\\"2\\\" cellpadding=\\\"2\\\" border=\\\"0\\\"> \\n\" +\n");
      out.write("        \"      <tr><td></td></tr>\\n\" +\n");
      out.write("        \"      <tr><td></td></tr>\\n\" +\n");
      out.write("        \"   </table> \\n\" +\n");
      out.write("\n");
      out.write("        \"   <table cellpadding=\\\"0\\\" cellspacing=\\\"0\\\" width=\\\"100%\\\" style='border-style:solid; border-width:1px; border-color:#5F7F9C'> \\n\" +\n");
      out.write("        \"     <tr><td> \\n\" +\n");
      out.write("        \"       <table border=\\\"0\\\" cellpadding=\\\"0\\\" cellspacing=\\\"0\\\" width=\\\"100%\\\" background=\\\"/images/newlook/leftnav_header_background.gif\\\"> \\n\" +\n");
      out.write("        \"          <tr valign=\\\"middle\\\"> \\n \"+\n");
      out.write("        \"             <td align=\\\"left\\\"><img id=\\\"\" + this.id + \"Tab3\\\" src=\\\"/images/newlook/leftnav_minimize.png\\\" alt=\\\"\\\" border=\\\"0\\\" style=\\\"cursor:hand;\\\" onclick=\\\"Module['\"+this.id+\"'].toggle();\\\"></td> \\n\" +\n");
      out.write("        \"             <td align=\\\"left\\\"><img src=\\\"/images/newlook/leftnav_close.png\\\" alt=\\\"\\\" border=\\\"0\\\" style=\\\"cursor:hand;\\\" onclick=\\\"Module['\" + this.id + \"'].remove();\\\"></td> \\n\" +\n");
      out.write("        \"             <td align=\\\"left\\\" height=\\\"16\\\" nowrap> \\n\"+\n");
      out.write("        \"                 <font style='font-size:11px' color=\\\"#F2F0E6\\\"> \\n\" +\n");
      out.write("        \"                   &nbsp;<B>\"+this.title+\"</B> \\n \"+\n");
      out.write("        \"                 </font>  \\n\"+\n");
      out.write("        \"             </td> \\n\"+\n");
      out.write("        \"             <td width=100%><font size=1>&nbsp;</font></td>\\n\" +\n");
      out.write("        \"          </tr> \\n\"+\n");
      out.write("        \"          <tr><td colspan='4' bgcolor='#000000'></td></tr> \\n\"+\n");
      out.write("        \"       </table> \\n\"+\n");
      out.write("        \"<div id=\\\"\" + this.id + \"Content\\\" style=\\\"width:100%;\\\">\";\n");
      out.write("        res += this.content.toString();\n");
      out.write("        res +=\n");
      out.write("        \"</div> \\n\" +\n");
      out.write("        \"     </td></tr> \\n\" +\n");
      out.write("        \"     <tr bgcolor='#5F7F9C'><td></td></tr>\\n\" +\n");
      out.write("        \"     <tr bgcolor='#5F7F9C'><td></td></tr>\\n\" +\n");
      out.write("        \"  </table> \\n\" +\n");
      out.write("        \"</div> \\n\";\n");
      out.write("        return res;\n");
      out.write("    };\n");
      out.write("\n");
      // The expanded flag is flipped before the elements are looked up, so if either is missing
      // the flag changes but nothing is shown or posted. Example: expanded true gives bOn false,
      // which hides the body, shows the maximize icon and posts "min". bMO is always false here,
      // so the plain .png icons are used.
      out.write("Module.prototype.toggle =\n");
      out.write("    function() {\n");
      out.write("        var bOn = !this.expanded;\n");
      out.write("        this.expanded = bOn;\n");
      out.write("        var bMO = false;\n");
      out.write("        var expandedState;\n");
      // Looks elements up with document.all.item, which browsers without document.all do not
      // provide.
      out.write("        var oContent = document.all.item(this.id+\"Content\");\n");
      out.write("        var oImage   = document.all.item(this.id+\"Tab3\");\n");
      out.write("        if (!oContent || !oImage) return;\n");
      out.write("\n");
      out.write("        if (bOn == false)\n");
      out.write("        {\n");
      out.write("            expandedState = \"min\";\n");
      out.write("            oContent.style.display = \"none\";\n");
      out.write("            oImage.src = \"/images/newlook/leftnav_maximize\" + (bMO? \"_mo.png\" : \".png\");\n");
      out.write("        }\n");
      out.write("        else\n");
      out.write("        {\n");
      out.write("            expandedState = \"max\";\n");
      out.write("            oContent.style.display = \"\";\n");
      out.write("            oImage.src = \"/images/newlook/leftnav_minimize\" + (bMO? \"_mo.png\" : \".png\");\n");
      out.write("        }\n");
      // Posts the new state, the module type and the content's saveParams string through the
      // hidden form into the iframe.
      out.write("        var f = document.module_state_server_form;\n");
      out.write("        f.doit.value = expandedState;\n");
      out.write("        f.module_type.value = this.type;\n");
      out.write("        f.save_param.value = this.content.saveParams();\n");
      out.write("        f.submit();\n");
      out.write("\n");
      out.write("    };\n");
      out.write("\n");
      out.write("\n");
      // Returns quietly if the pane is not in the document. Otherwise it detaches the node with
      // removeNode, nulls the registry entry so getActiveModules skips it, and posts 'remove'.
      out.write("Module.prototype.remove =\n");
      out.write("    function () {\n");
      out.write("        var elmtoremove = document.getElementById('modulepane_' + this.id);\n");
      out.write("        if (elmtoremove == null)\n");
      out.write("        { return; }\n");
      out.write("\n");
      out.write("        elmtoremove.removeNode(true);\n");
      out.write("        Module[this.id] = null;\n");
      out.write("        var f = document.module_state_server_form;\n");
      out.write("        f.doit.value = 'remove';\n");
      out.write("        f.module_type.value = this.type;\n");
      out.write("        f.save_param.value = this.content.saveParams();\n");
      out.write("        f.submit();\n");
      out.write("    };\n");
      out.write("\n");
      // Posts 'add' for this module without adding anything to the document; the pane is rendered
      // elsewhere through toString.
      out.write("Module.prototype.insert =\n");
      out.write("    function () {\n");
      out.write("        var f = document.module_state_server_form;\n");
      out.write("        f.doit.value = 'add';\n");
      out.write("        f.module_type.value = this.type;\n");
      out.write("        f.save_param.value = this.content.saveParams();\n");
      out.write("        f.submit();\n");
      out.write("    };\n");
      out.write("\n");
      out.write("\n");
      // The form is written with document.write while the script loads, so this script has to run
      // during page parsing. The action URL is resolved on the server when the response is built.
      out.write("document.write(\"<form name='module_state_server_form' id='module_state_server_form' action='");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_MODULE_STATE_SERVER) );
      out.write("' target='iframe_module_state_server'> \\n\");\n");
      out.write("document.write(\"   <input type=hidden name='doit'> \\n\");\n");
      out.write("document.write(\"   <input type=hidden name='module_type'> \\n\");\n");
      out.write("document.write(\"   <input type=hidden name='save_param'> \\n\");\n");
      out.write("document.write(\"   <input type=hidden name='expanded'> \\n\");\n");
      out.write("document.write(\"</form> \\n\");\n");
      out.write("\n");
      // Zero-size iframe named as the form's target, so server replies land there instead of
      // replacing the page.
      out.write("document.write(\"<iframe name='iframe_module_state_server' application=yes height='0' width='0'></iframe>\");\n");
      out.write("\n");
    } catch (Throwable t) {
      // Buffered output is discarded only when a buffer exists, before the exception is handed to
      // the page context.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Releases any tag handlers left on the stack, then returns the page context to the factory.
      while(!_jspx_iContext.empty())
        ((Tag)_jspx_iContext.pop()).release();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }

static int subMenu = ResourceList.PAGE_OBJ_MODULE_STATE_SERVER;
}
