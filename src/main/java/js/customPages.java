/*
 * Generated JSP servlet that writes a JavaScript `CustomPageModule` definition whose `toString`
 * returns an HTML table of links to the application scripts the current user may open. It gets or
 * creates the session's `AustinContext` bean and reads the user's roles from it. Any role with
 * admin access unlocks every script in the directory listing; otherwise only the script names
 * mapped to the user's roles are kept. The resulting table is escaped and embedded into the
 * emitted JavaScript, with thread registration released in a finally block.
 */
package js;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.context.AustinContext;
import common.enum_.gen.ScriptTypeEnum;
import common.gendb.GenSecRolRole;
import common.gendb.GenSecRsmRoleToScriptMap;
import common.gendb.GenSecRsmRoleToScriptMapTable;
import common.interpreter.util.ScriptManager;
import common.locale.ResourceList;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.IUserData;
import common.util.FuzaoThread;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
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

public class customPages extends HttpJspBase {

  /**
   * Set once `_jspx_init` has run; it is checked twice around a lock so initialisation happens
   * only once per class.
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
    // Holds tag handlers, which the outer finally pops and releases in last-in, first-out order.
    Stack _jspx_iContext = new Stack();


    try {


      // Double-checked test: the unsynchronised check avoids locking on every request, and the
      // inner check stops a second thread from initialising again.
      if (!_jspx_inited) {
        synchronized (this) {
          if (!_jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      _jspxFactory = JspFactory.getDefaultFactory();
      // Set before the page context and writer are obtained.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Arguments are: no error page URL, a session is required, an 8192-byte buffer, and
      // auto-flush enabled.
      pageContext = _jspxFactory.getPageContext(this, request, response,
                  "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("// Acme Confidential\n");
      out.write("// OCO Source Materials\n");
      out.write("// 5724-I68.\n");
      out.write("// (C) Copyright Acme Corp. 2000, 2004 - All Rights Reserved.\n");
      out.write("// US Government Users Restricted Rights - Use, duplication or disclosure \n");
      out.write("// restricted by GSA ADP Schedule Contract with Acme Corp.\n\n");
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
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n");
AustinContext ctx = null;
      // Locking on the session stops two concurrent requests from the same session from each
      // creating and storing a separate context.
      synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){   
          try {
								// Loads the context class through this page's own class loader.
								ctx = (AustinContext) Beans.instantiate(this.getClass()
										.getClassLoader(), "common.context.AustinContext");
							} catch (ClassNotFoundException exc) {
								// Both failure paths rethrow, so the outer catch routes them to
								// the page's exception handling.
								throw new InstantiationException(exc.getMessage());
							} catch (Exception exc) {
								throw new ServletException(
										" Cannot create bean of class "
												+ "common.context.AustinContext", exc);
							}
          // Stored in session scope so later requests in the same session reuse this context.
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write("\n");
      out.write("\n<!--i18n_begin by jdoe, 2004-07-17 -->\n");
      out.write("\n<!--i18n_end                            -->\n");
      out.write("function CustomPageModule()\n");
      out.write("{\n");
      // The constructor records the most recently built module as a static singleton.
      out.write("    CustomPageModule.instance = this;\n");
      out.write("    this.TYPE = \"CUSTOMPAGES\";\n");
      out.write("}\n");
      out.write("\n");
      out.write("CustomPageModule.prototype = new Module();\n");
      out.write("\n");
      out.write("CustomPageModule.prototype.saveParams =\n");
      out.write("    function() {\n");
      out.write("        return \"\";\n");
      out.write("    };\n");
      out.write("\n");
       
        try {
          // Registers the current thread against this page's URL; it must be paired with the
          // `unregisterThread` call in the finally below.
          FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
          int userID = ((IUserData)ctx.getSecurityContext()).getUserId();
          int compID = ctx.getCompanyId();
          boolean adminAccess = false;
          HashSet scriptSet = new HashSet();
          
          // Admin roles see every application script; other roles only their mapped scripts
          GenSecRolRole[] roles = ((ISecurityAccessHandler)ctx.getSecurityContext()).getRolesForUser(userID, compID);
          // With no roles, neither flag nor set is filled, so the table is emitted with no rows.
          if (roles != null){
            for (int i = 0; i < roles.length; i++){
              boolean specialAccess = false;
              int roleId = roles[i].getRoleId();
              // The admin check is made per role, so one admin role among several is enough.
              specialAccess =((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccessToObjectActionForRole(roleId, ObjectActionInfo.Admin__access);
              if (specialAccess == true){
                adminAccess = true;
                // The mapping lookup is skipped because admin access already grants every script.
                continue;
              }
              
              GenSecRsmRoleToScriptMap[] scripts = null;
              scripts = GenSecRsmRoleToScriptMapTable.getByRoleId(ctx, compID, roleId);
              if (scripts != null){
                for (int j = 0; j < scripts.length; j++){
                  // The set merges script names mapped to several roles into one entry.
                  scriptSet.add(scripts[j].getScriptName());
                }
              }
            }
          }
          ArrayList authorizedScriptList = new ArrayList();
          ScriptManager sm = new ScriptManager(ctx);
          // Output order follows this directory listing. Example: with the listing [a, b, c] and
          // mapped names {b, x}, only b is kept; x is dropped because it is absent from the
          // directory.
          String[] scriptsFromDir = sm.getScriptNames(ScriptTypeEnum.TRIGO_APP_ENUM);
          if (scriptsFromDir != null){
            for (int i = 0; i < scriptsFromDir.length; i++){
              if (adminAccess == true || scriptSet.contains(scriptsFromDir[i])){
                authorizedScriptList.add(scriptsFromDir[i]);
              }
            }
          }
          
          String allScripts = "<table border='0' cellspacing='0' cellpadding='0' width='100%' style='padding-left:3; padding-bottom:1'>";
          for (int i = 0; i < authorizedScriptList.size(); i++){
              String script = (String)authorizedScriptList.get(i);
              allScripts += "<tr style='cursor:hand'>";
              // The script name is URL-encoded as UTF-8 for the query parameter, and the link
              // opens in the frame named rightframe.
              allScripts += "<a class=popupMenu target=rightframe href='"+ctx.getPageURL(ResourceList.PAGE_OBJ_CUSTOM_PAGE)+"?script_name="+URLEncoder.encode(script, "UTF-8")+"'>";
              // The displayed name is HTML-escaped separately from the URL, and the cell is
              // highlighted on mouse hover.
              allScripts += "<td onMouseOver=this.style.backgroundColor='e4e4e4' onMouseOut=this.style.backgroundColor=''>"+StringUtils.escapeForHTML(script)+"</td></a>";
              allScripts += "</tr>";
          }
          allScripts += " </table>";
      out.write("\n\nCustomPageModule.prototype.toString =\n");
      out.write("    function () {\n");
      out.write("        var bdy = \"<p><div id=custompages_main_div> ");
      // The HTML is escaped for JavaScript because it is placed inside a double-quoted JS string
      // literal.
      out.print( StringUtils.escapeForJS(allScripts));
      // The Java "\\n" emits the two characters \n, which form a newline escape inside the JS
      // string.
      out.write("</div> \\n\";\n");
      out.write("        return bdy;\n");
      out.write("    };\n");
      out.write("\n");
      out.write("CustomPageModule.prototype.setContent =\n");
      out.write("    function(div_content) {\n");
      // Replaces the table inside the div created by `toString`.
      out.write("        document.getElementById(\"custompages_main_div\").innerHTML = div_content;\n");
      out.write("    };\n");
      out.write("\n");
      out.write("\n");
      out.write("CustomPageModule.prototype.refresh =\n");
      out.write("    function() {\n");
      out.write("    };\n");
      out.write("\n");
      out.write("CustomPageModule.prototype.getMoniker =\n");
      out.write("    function (){\n");
      out.write("        return \"WPC Applications\";\n");
      out.write("        };\n");
      out.write("\n");
      out.write("CustomPageModule.prototype.getTitle =\n");
      out.write("    function () {\n");
      // Resolved in the browser when the function runs, not on the server.
      out.write("        return CUSTOMPAGES.CUSTOM_TOOLS_JS;\n");
      out.write("    }\n");

      } finally {
        // Runs even when building the list fails, so the thread registration is always removed.
        FuzaoThread.unregisterThread();
      }

      out.write("\n");
    } catch (Throwable t) {
      // Discards the partially written script so it is not mixed into the error output.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      while(!_jspx_iContext.empty())
        ((Tag)_jspx_iContext.pop()).release();
      // Returns the page context to the factory whether or not the request failed.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }

/**
 * Page identifier whose URL is used when registering the request thread.
 */
static int subMenu = ResourceList.PAGE_OBJ_MODULE_STATE_SERVER;
}
