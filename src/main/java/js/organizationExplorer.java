/*
 * Serves a JavaScript source that defines OrganizationExplorer, OrganizationExplorerSearch and
 * OrganizationExplorerConf, each inheriting through its prototype from CatalogExplorer,
 * CatalogExplorerSearch or CatalogExplorerConf. _jspService gets a page context and writer, finds
 * or creates the session's AustinContext under the "ctx" attribute, and splices two localized
 * messages from it into the fixed script text. On any Throwable it discards the buffered output
 * and hands the error to the page context. In every case the page context is released at the end.
 */
package js;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.context.AustinContext;
import common.locale.ResourceList;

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

public class organizationExplorer extends HttpJspBase {


    public organizationExplorer( ) {
    }

    /**
     * Static flag shared by every instance of the class; once set, later requests skip the
     * _jspx_init call.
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
            // The flag is tested again inside the synchronized block because another thread may
            // have set it while this one waited for the lock.
            if (!_jspx_inited) {
                synchronized (this) {
                    if (!_jspx_inited) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            // UTF-8 is declared because localized messages from ctx are printed straight into the
            // script below.
            response.setContentType("text/html;charset=UTF-8");
            // Requests a page context with no error page URL, a session, an 8192-byte buffer and
            // autoflush on; the buffer is what lets the catch block throw away partial output.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            // The session is the lock for the ctx lookup below, so that lookup relies on this call
            // returning it.
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

            // The header lines are written as JavaScript line comments, so the response stays
            // valid script.
            out.write("// Example Confidential\n");
            out.write("// OCO Source Materials\n");
            out.write("// 5724-I68.\n");
            out.write("// (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n");
            out.write("// US Government Users Restricted Rights - Use, duplication or disclosure \n// restricted by GSA ADP Schedule Contract with Example Corp.\n\n");


    AustinContext ctx = null;
    // Locking on the session stops two concurrent requests in one session from both finding no ctx
    // and each storing their own bean; the second request finds the first one's bean.
    synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
            try {
                // Beans.instantiate uses this servlet's class loader and either deserializes a
                // saved instance or calls the no-argument constructor.
                ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
            } catch (ClassNotFoundException exc) {
                // A missing class becomes an InstantiationException carrying the loader's message,
                // while every other failure is wrapped in a ServletException with its cause.
                throw new InstantiationException(exc.getMessage());
            } catch (Exception exc) {
                throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
            }
            // Session scope lets later requests from the same session reuse this bean through the
            // same "ctx" attribute.
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
    }


            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n<!-- i18n_begin by jdoe, 2004-07-17 -->\n");
            // Fixes catalog_type to ORGANIZATION and points module_url at the catalog server with
            // catalogType=ORGANIZATION. It then opens a double-quoted literal for
            // itemNameLowerCase, whose value is the message printed next. That message must hold
            // no double quote or line break, or the emitted script does not parse.
            out.write("\n\nfunction OrganizationExplorer()\n{\n}\n\nOrganizationExplorer.prototype = new CatalogExplorer();\n\nOrganizationExplorer.prototype.catalog_type = \"ORGANIZATION\";  // either CATALOG or ORGANIZATION from CatalogTypeEnum\nOrganizationExplorer.prototype.module_url = \"/cynetra/catalogExplorerServer.jsp?catalogType=ORGANIZATION\";  // either CatalogExplorer or OrganizationExplorer\n//i18n_begin\n//OrganizationExplorer.prototype.itemNameLowerCase = \"user\";\nOrganizationExplorer.prototype.itemNameLowerCase = \"");
            // The result of getMessage must not be null; otherwise toString throws here and the
            // catch block clears everything written so far.
            out.print( ctx.getMessage(ResourceList.ADMIN_INFO_USERNAME).toString());
            // Closes the item literal, sets type, and opens categoryNameLowerCase the same way.
            out.write("\";\n//i18n_end\n\n\nOrganizationExplorer.prototype.type = Module.ORGANIZATION_EXPLORER;\n//i18n_begin\n//OrganizationExplorer.prototype.categoryNameLowerCase = \"organization\";\nOrganizationExplorer.prototype.categoryNameLowerCase = \"");
            out.print( ctx.getMessage(ResourceList.CATALOGTYPEENUM_ENUM_STR_ORGANIZATION).toString());
            // The explorer's init runs baseInit, then creates an OrganizationExplorerSearch and an
            // OrganizationExplorerConf and passes this explorer to each. The literal stops inside
            // getEditItemFunction, and the next prints emit the function call it returns.
            out.write("\";\n//i18n_end\n\n\nfunction OrganizationExplorerSearch()\n{\n}\n\nOrganizationExplorerSearch.prototype = new CatalogExplorerSearch();\nOrganizationExplorerSearch.prototype.modifyItemWebaction = \"modifyuserindataentryscreen_webaction\";\n/* i18n_comment_out by jdoe, 2004-07-17\nOrganizationExplorerSearch.prototype.categoryObjectName = GENERAL_INFO_ORGANIZATIONS_JS;\nOrganizationExplorerSearch.prototype.itemObjectName = GENERAL_INFO_USERS_JS;\n\nOrganizationExplorerSearch.prototype.itemSearchLabel = GENERAL_INFO_USER_SEARCH_JS;\n*/\n\nOrganizationExplorerSearch.prototype.categoryObjectName = ORGANIZATIONEXPLORER.ORGANIZATIONS_JS;\nOrganizationExplorerSearch.prototype.itemObjectName = ORGANIZATIONEXPLORER.USERS_JS;\n\nOrganizationExplorerSearch.prototype.itemSearchLabel = ORGANIZATIONEXPLORER.USER_SEARCH_JS;\n\n\n OrganizationExplorer.prototype.init =\n     function(id, ctgName)\n {\n     this.baseInit(id, ctgName);\n     this.search = new OrganizationExplorerSearch();\n     this.search.init(this);\n     this.conf = new OrganizationExplorerConf();\n     this.conf.start_up(this);\n }\n\n\n\nOrganizationExplorer.prototype.getEditItemFunction =\n       function (ctgId, itmId, ctrId, verId, catId) {\n            var action = function () {\n                ");
            // Together with the next three writes, this emits
            // modifyuserindataentryscreen_webaction(document.modifyuserindataentryscreen_webaction_form,
            // ctgId, itmId, verId, ctrId, '0', catId). verId comes before ctrId, the reverse of
            // their order in the parameter list.
            out.print( "modifyuserindataentryscreen_webaction" );
            out.write("\n                ( document.");
            out.print( "modifyuserindataentryscreen_webaction" );
            out.write("_form" );
            // Modify, delete and add checks return flags from this.security. Recategorizing is
            // refused for a non-leaf node when isUsersOnlyOnLeaves is set. Otherwise it is allowed
            // only at CONST_MAX_VERSION and outside the unassigned category. setUserActive
            // proceeds only if checkLock passes; it opens a modeless dialog and loads
            // SET_USER_ACTIVE into the server frame. onSetUserActive then sets isDisabled, for
            // example to true when active is "N", and closes the dialog even on error.
            out.write(" ,\n                  ctgId, itmId, verId, ctrId, '0', catId); };\n            return action;\n       }\n\n\nOrganizationExplorer.prototype.isActionModifyItemsAllowed =\n    function (node) {\n       actionAllowed =  this.security.modifyUsers;\n       return actionAllowed;\n    }\n\nOrganizationExplorer.prototype.isActionDeleteItemsAllowed =\n    function (node) {\n      actionAllowed =  this.security.deleteUsers;\n       return actionAllowed;\n    }\n\nOrganizationExplorer.prototype.isActionAddItemsAllowed =\n    function (node) {\n      actionAllowed =  this.security.addUsers;\n      //alert(\"OrganizationExplorer.prototype.isActionAddItemsAllowed = \" + actionAllowed);\n      return actionAllowed;\n    }\n\nOrganizationExplorer.prototype.isActionRecategorizeItemsAllowed =\n    function (node) {\n         if(!node.isLeaf() && this.tree.isUsersOnlyOnLeaves)\n         {\n            return false;\n         }\n\n         if(this.verId == CONST_MAX_VERSION\n               && node.parent.dbId != CatalogExplorer.UNASSIGNED_CATEGORY_ID)     // can't recategorize unassigned USERS\n         {\n           return this.security.recategorizeUsers;\n         }\n         else\n         {\n             return false;\n         }\n    }\n\n\n\nOrganizationExplorer.prototype.getTitle =\n    function () {\n    \t// i18n_comment_out by jdoe, 2004-07-17\n        //return \"\" + GENERAL_INFO_ORGANIZATION_JS + \" [\" + this.ctgName + \"]\";\n        return \"\" + ORGANIZATIONEXPLORER.ORGANIZATION_JS + \" [\" + this.ctgName + \"]\";\n    };\n\nOrganizationExplorer.prototype.getMoniker =\n    function () {\n        return \"OrganizationExplorer::\" + this.ctgName;\n    };\n\nOrganizationExplorer.prototype.setUserActive=\n    function(userId, catId, active){\n        if(this.checkLock())\n        {\n            var msg = encode_utf8(\"Setting user to \" + (active == \"Y\" ? \"active\" : \"inactive\"));\n            this.modal = window.showModelessDialog(\"/utils/delete.jsp?msg=\"+msg,\"\",\"status:no;help:no;dialogWidth:350px;dialogHeight:170px\");\n            window.frames[this.SERVER_NAME].location = this.module_url + \"&doit=SET_USER_ACTIVE&\" + this.getQueryString() + \"&itemId=\" + userId + \"&catId=\" + catId + \"&active=\"+active;\n        }\n    };\n\n\nOrganizationExplorer.prototype.onSetUserActive =\n    function(itmId, itmParentId, active, errMsg) {\n        try\n        {\n            if(!this.errorOccurred(errMsg))\n            {\n                var parent = this.treeModel.getCategory(itmParentId);\n                var user = this.treeModel.getItem(itmId);\n                user.isDisabled = (active==\"N\");\n                this.treeModel.renderNodes(user);\n            }\n        }\n        finally\n        {\n            if(this.modal) { this.modal.close(); this.modal = null;}\n        }\n    };\n\n\n\nOrganizationExplorer.prototype.newTreeSpecial =\n    function () {\n        this.tree.Node = OrgNode;\n}\n\n\n\nOrganizationExplorerSearch.prototype.isCategorySearch =\n    function() {\n       return (this.searchSelectName==this.SEARCH_COLUMNS_CATEGORY_ID);\n       }\n\n\nOrganizationExplorerSearch.prototype.getSearchColumns =\n    function() {\n    if (this.isCategorySearch())\n    {\n      return getSelectedValue(document.getElementById(this.searchSelectName)).value;\n    }\n    else\n    {\n      return \"\";\n    }\n }\n\nOrganizationExplorerSearch.prototype.getRowWithColumnsToSearchOnForItem =\n    function() {\n        var searchFormName = \"search_form_\" +this.explorer.id;\n        return  \"\\n\" + \"                <div id='\" + this.SEARCH_FIELDS_ITEM_ELT_ID + \"' style='display: block' > \"\n        + \"\\n\" + \"                </div> \";\n    }\n\n\n\n\n\nfunction OrganizationExplorerConf()\n{\n}\n\n\nOrganizationExplorerConf.prototype = new CatalogExplorerConf();\n\nOrganizationExplorerConf.prototype.initSelection =\n    function(selections) {\n    };\n\nOrganizationExplorerConf.prototype.showItemSelection =\n    function() {\n    return false;\n    }\n\nOrganizationExplorerConf.prototype.showCategoryTreeDropDown =\n    function() {\n    return false;\n    }\n\nOrganizationExplorer.prototype.showCatSearchCtxMenu = function (catId) {\n    showMenu([new AddCategoryMenuItem(this, catId, \"Add Organization\")]);\n};\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
        } catch (Throwable t) {
            // The writer captured before the try is used, so partial script is cleared even if out
            // was reassigned.
            out = _jspx_out;
            if (out != null && out.getBufferSize() != 0) {
                out.clearBuffer();
            }
            // If getPageContext itself failed, pageContext is null and the Throwable goes no
            // further than this block.
            if (pageContext != null) {
                pageContext.handlePageException(t);
            }
        } finally {
            while (!_jspx_TagStack.empty()) {
                ((Tag) _jspx_TagStack.pop()).release();
            }

            // The null check covers a failure before the factory was obtained; otherwise the page
            // context is returned whether or not the script was written.
            if (_jspxFactory != null) {
                _jspxFactory.releasePageContext(pageContext);
            }
        }

    }

}
