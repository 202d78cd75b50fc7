/*
 * Serves the left navigation pane in two passes. A request without the modules parameter gets only
 * a one-row frameset whose single frame reloads this page with modules=true. That second request
 * gets the full pane: every script in SCRIPTS, JavaScript array literals of the catalog and
 * hierarchy names the user may view, an HTML table of custom-page links, and one hidden form with
 * a submit function per ACTIONS entry, all handed to LeftPaneModuleWindow.show. The document is
 * built in a StringBuilder and written only at the end, so a failure while querying becomes a
 * ServletException rather than a half-written page.
 */
package cynetra;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.element.interfaces.IContainer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.context.AustinContext;
import common.enum_.gen.CategoryTreeTypeEnum;
import common.enum_.gen.ScriptTypeEnum;
import common.interpreter.util.ScriptManager;
import common.locale.ResourceList;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.util.Const;
import common.util.StringUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The left pane of the application window (PAGE_OBJ_CTG_LEFT_NAV_PANE). The pages reach the last
 * visited module in the first frame of the left frame, so the pane is one frame, which shows this
 * page again with modules=true: the scripts of the left-pane modules and the modules themselves
 * (LeftPaneModuleWindow.js), the catalog and hierarchy lists holding the user's catalogs and
 * hierarchies and the custom pages the company's custom applications.
 */
public class ctg_left_nav_pane extends HttpJspBase
{
    /**
     * Script tags are emitted in array order. Entries starting with a slash are used as given; the
     * rest get a /js/ prefix, so "tools.js" becomes "/js/tools.js" while "/menu4/js/menu4.js"
     * stays unchanged.
     */
    private static final String[] SCRIPTS = {"includefiles/js/tools_js_include.jsp", "includefiles/js/utils_js_include.jsp",
        "includefiles/js/ccdTree_js_include.jsp", "includefiles/js/catalogExplorer_jsp_include.jsp",
        "includefiles/js/catalogExplorerNode_jsp_include.jsp", "includefiles/js/categoryTreeExplorer_jsp_include.jsp",
        "includefiles/js/HierarchyListView_js_include.jsp", "includefiles/js/LeftPaneCatalogExplorer_jsp_include.jsp",
        "includefiles/js/menu_jsp_include.jsp", "includefiles/js/selectionsModule_js_include.jsp",
        "includefiles/js/alertsModule_js_include.jsp", "includefiles/js/lastVisitedModule_js_include.jsp",
        "includefiles/js/bookMarks_js_include.jsp", "includefiles/js/customPages_jsp_include.jsp",
        "includefiles/js/LeftPaneModuleWindow_js_include.jsp", "includefiles/js/Module_js_include.jsp",
        "includefiles/js/dockbar_js_include.jsp", "tools.js", "rightpane.jsp", "/menu4/js/poslib.js", "/menu4/js/menu4.js",
        "ccdTree.js", "modules/utils.js", "modules/Module.js", "modules/HierarchyListView.js", "catalogExplorer.jsp",
        "catalogExplorerNode.jsp", "categoryTreeExplorer.jsp", "LeftPaneCatalogExplorer.jsp", "menu.jsp", "selectionsModule.jsp",
        "customPages.jsp", "dockbar.js", "LeftPaneModuleWindow.js", "/ie/showModelessDialog.js"};

    /**
     * The actions that the explorers' clicks call (LeftPaneCatalogExplorer.jsp, catalogExplorer.jsp): the name of the form and
     * function, the page it opens in the right frame, its doit, and the parameters in the order of the function's arguments.
     */
    private static final String[][] ACTIONS = {
        {"editcategoryindataentryscreen", "/cynetra/category_data_entry.jsp", "edit_category", "ctr_id", "category_id", "version_id", "active_tab"},
        {"catitemlist", "/cynetra/cat_item_list.jsp", "get_items", "selected_category", "ctg_id", "selection_id", "ctr_id", "version_id"},
        {"modifyitemindataentryscreen", "/cynetra/item_data_entry.jsp", "modify_item", "catalog_id", "item_id", "version_id", "ctr_id",
            "active_tab", "category_id"}};

    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
        // An absent or no-longer-valid context redirects to the login page before any content type
        // or body is produced.
        AustinContext ctx = (AustinContext) request.getSession().getAttribute("ctx");
        if (ctx == null || !((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
        {
            response.sendRedirect("/utils/enterLogin.jsp");
            return;
        }
        response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
        StringBuilder out = new StringBuilder("<html>\n<head>\n<title>").append(ctx.getPageTitle(ResourceList.PAGE_OBJ_CTG_LEFT_NAV_PANE))
            .append("</title>\n");
        // First pass: only the frameset is written, and its frame requests this same URL with
        // modules=true, which takes the branch below.
        if (request.getParameter("modules") == null)
        {
            out.append("</head>\n<frameset rows='*' border=0><frame name=leftfrm frameborder=0 src='")
                .append(ctx.getPageURL(ResourceList.PAGE_OBJ_CTG_LEFT_NAV_PANE)).append("?modules=true'></frameset>\n</html>\n");
            response.getWriter().write(out.toString());
            return;
        }
        out.append("<link rel=stylesheet href='/css/pa_prof.css' type='text/css'>\n");
        for (String script : SCRIPTS)
        {
            out.append("<script src='").append(script.startsWith("/") ? "" : "/js/").append(script).append("'></script>\n");
        }
        try
        {
            // an administrator sees all, as in the catalog and hierarchy consoles
            boolean admin = ctx.getSecurityContext().isAdmin();
            StringBuilder catalogs = new StringBuilder();
            for (ICatalog catalog : ctx.getCatalogMgr().getCatalogs())
            {
                // Lookup tables are left out even for an administrator. Any other catalog needs
                // admin or the view-items right on the catalog's object group.
                if (!"LOOKUP_TABLE".equals(catalog.getType()) && (admin
                    || ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Catalog__view_items, catalog.getObjectGroupId())))
                {
                    // Builds a comma-separated list of quoted, JavaScript-escaped names. For
                    // example, catalogs A and B give 'A', 'B', which is placed inside the [] of
                    // the show call.
                    catalogs.append(catalogs.length() == 0 ? "'" : ", '").append(StringUtils.escapeForJS(catalog.getName())).append("'");
                }
            }
            StringBuilder trees = new StringBuilder();
            for (ICategoryTree tree : ctx.getCatalogMgr().getCategoryTreesByType(CategoryTreeTypeEnum.CATEGORY_TREE_ENUM))
            {
                // Only category-type trees are considered. The tree is cast to IContainer to read
                // its object group for the view-hierarchy-nodes check.
                if (admin || ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Hierarchy__view_hierarchy_nodes,
                    ((IContainer) tree).getObjectGroupId()))
                {
                    trees.append(trees.length() == 0 ? "'" : ", '").append(StringUtils.escapeForJS(tree.getName())).append("'");
                }
            }
            StringBuilder apps = new StringBuilder("<table border=0 cellspacing=0 cellpadding=0 width='100%'>");
            for (String app : new ScriptManager(ctx).getScriptNames(ScriptTypeEnum.TRIGO_APP_ENUM))
            {
                // Each custom application becomes a link into the right frame. The name is
                // URL-encoded in the href and HTML-escaped in the link text.
                apps.append("<tr><td nowrap><a class=popupMenu target=rightframe href='/utils/custom_page.jsp?script_name=")
                    .append(java.net.URLEncoder.encode(app, Const.CHARSET_VALUE)).append("'>").append(StringUtils.escapeForHTML(app)).append("</a></td></tr>");
            }
            out.append("</head>\n<body style='margin:2px'>\n");
            for (String[] action : ACTIONS)
            {
                StringBuilder fill = new StringBuilder();
                // Each action gets a form named action[0]_webaction_form, posting to action[1]
                // into the right frame with doit set to action[2].
                out.append("<form method=post name=").append(action[0]).append("_webaction_form action='").append(action[1])
                    .append("' target=rightframe><input type=hidden name=doit value=").append(action[2]).append(">");
                // Each parameter from index 3 on gets a hidden input and an assignment from
                // arguments[i-2], because arguments[0] is the form itself. For catitemlist,
                // selected_category takes arguments[1] and ctg_id takes arguments[2].
                for (int i = 3; i < action.length; i++)
                {
                    out.append("<input type=hidden name=").append(action[i]).append(">");
                    fill.append(" f.").append(action[i]).append(".value = arguments[").append(i - 2).append("];");
                }
                out.append("</form>\n<script>function ").append(action[0]).append("_webaction(f) {").append(fill).append(" f.submit(); }</script>\n");
            }
            // The show call receives the catalog array, the hierarchy array, two page titles, and
            // the custom-page table. The table's closing tag is appended before the whole table is
            // escaped into a JavaScript string.
            out.append("<div id=modules></div>\n<script>\nLeftPaneModuleWindow.show([").append(catalogs)
                .append("], [").append(trees).append("], '").append(StringUtils.escapeForJS(ctx.getPageTitle(ResourceList.PAGE_OBJ_CATALOG_PARENT)))
                .append("', '").append(StringUtils.escapeForJS(ctx.getPageTitle(ResourceList.PAGE_OBJ_CAT_CONTENT))).append("', '")
                .append(StringUtils.escapeForJS(apps.append("</table>").toString())).append("');\n</script>\n</body>\n</html>\n");
        }
        catch (Exception e)
        {
            throw new ServletException(e);
        }
        // Reached only when the whole pane was built, so the response holds either the complete
        // page or nothing from this pass.
        response.getWriter().write(out.toString());
    }
}
