/*
 * Renders the category form inside a div on each plug. plug reads the ids into fields and loads
 * the hierarchy; show then saves the posted values when the user may, and writes the form. Any
 * exception rolls back the DB transaction and shows its message. Afterwards the tree's own
 * rollback is called whenever it is a CategoryTree, on success and failure alike.
 */
package com.ibm.ccd.rendering.common;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.jsp.JspWriter;

import com.ibm.ccd.content.common.CategoryTree;
import com.ibm.ccd.content.interfaces.ICategory;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.content.view.CategoryNodeView;
import com.ibm.ccd.content.view.ItemAction;
import com.ibm.ccd.element.interfaces.IContainer;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.CatalogViewEnum;
import common.enum_.gen.SaveEventTypeEnum;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.util.StringUtils;
import common.web.webobjects.Form;

/**
 * The data entry screen of a category of the hierarchy ctr_id: the category of category_id, or a
 * new one under add_parent_id (doit new_category). Its form shows the name (cat_new_name) and the
 * attributes of the hierarchy's spec (ita_&lt;node id&gt;), editable where the user may add or
 * modify the hierarchy's categories, and posts them to the renderer (doit submit_add_category or
 * submit_update_category), which stores them as category_attr does: a category whose values break
 * their rules is not stored. The ids are kept for later plugs of the same widget.
 */
public class CategoryDataEntryScreen extends AbstractScreen
{
    private static final String FORM = "category_data_entry_form";

    /**
     * -1 means unset. Each field is passed as checkInt's fallback, so a request without the
     * parameter keeps the id from the previous plug.
     */
    private int ctrId = -1;
    private int categoryId = -1;
    private int parentId = -1;

    public CategoryDataEntryScreen(AustinContext ctx, String type, String name)
    {
        super(ctx, type, name);
    }

    public void plug(FuzaoRequest request, JspWriter out) throws IOException
    {
        ctrId = StringUtils.checkInt(request.getParameter("ctr_id"), ctrId);
        categoryId = StringUtils.checkInt(request.getParameter("category_id"), categoryId);
        parentId = StringUtils.checkInt(request.getParameter("add_parent_id"), parentId);
        String doit = StringUtils.checkString(request.getParameter("doit"), "");
        if (CategoryNodeView.DOIT_NEW_CATEGORY.equals(doit))
        {
            // new_category forces add mode even when a category id is remembered from an earlier
            // plug.
            categoryId = -1;
        }
        if (debug)
        {
            out.println("<!-- widget " + StringUtils.escapeForHTML(type) + " " + StringUtils.escapeForHTML(name) + " -->");
        }
        out.println("<div class=\"category_data_entry\" id=\"" + StringUtils.escapeForHTML(name) + "\">");
        ICategoryTree tree = null;
        try
        {
            // With no hierarchy id, nothing is rendered but the empty div.
            tree = (ctrId < 0) ? null : ctx.getCatalogMgr().getCategoryTreeById(ctrId);
            if (tree != null)
            {
                show(request, out, tree, doit);
            }
        }
        catch (Exception e)
        {
            // The rollback ensures a save that failed partway commits nothing. String.valueOf
            // turns a null message into "null" before escaping.
            ctx.getDBContext().rollback();
            out.println(UtilBean.showError(ctx, StringUtils.escapeForHTML(String.valueOf(e.getMessage()))));
        }
        finally
        {
            // instanceof is false for null, so this also covers the case where no tree was loaded.
            if (tree instanceof CategoryTree)
            {
                ((CategoryTree) tree).rollback();
            }
        }
        out.println("</div>");
    }

    private void show(FuzaoRequest request, JspWriter out, ICategoryTree tree, String doit) throws Exception
    {
        boolean adding = categoryId < 0;
        ICategory category = adding ? tree.newCategory("", "") : tree.getCategory(categoryId);
        // The right checked depends on the mode (adding nodes or modifying node attributes) and is
        // checked on the hierarchy's object group; the hierarchy must also be modifiable.
        boolean may = tree.isModifiable() && ctx.getSecurityContext().hasAccess(adding ? ObjectActionInfo.Hierarchy__add_hierarchy_nodes
            : ObjectActionInfo.Hierarchy__modify_hierarchy_node_attributes, ((IContainer) tree).getObjectGroupId());
        ArrayList invalid = new ArrayList();
        // Posted values are applied only when the user may edit and the doit is one of the two
        // submits; otherwise the form is just shown.
        if (may && (CategoryNodeView.DOIT_SUBMIT_ADD_CATEGORY.equals(doit) || CategoryNodeView.DOIT_SUBMIT_UPDATE.equals(doit)))
        {
            category.setName(StringUtils.checkString(request.getParameter(CategoryNodeView.CAT_NEW_NAME)));
            CategoryNodeView.setAttributeValues(category, ctx, request, -1, null, null, false);
            if (adding)
            {
                // with no parent given (the hierarchy console's data entry), the category goes under the hierarchy's root
                (parentId < 0 ? tree.getRootCategory() : tree.getCategory(parentId)).addChild(category);
            }
            // Marked so that toDB writes the attributes. Rules broken during the save are
            // collected into invalid rather than thrown.
            category.markForAttribUpdate();
            ctx.getDBContext().useTransaction(true);
            tree.toDB(2, invalid, SaveEventTypeEnum.OTHER_ENUM);
            // An empty invalid list commits and remembers the stored id, so the next render is in
            // update mode. Otherwise everything rolls back, the errors are listed, and a new
            // category keeps id -1.
            if (invalid.isEmpty())
            {
                ctx.getDBContext().commit();
                categoryId = category.getId();
                out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.CATEGORY_INFO_CATEGORY_SAVED).toString()));
            }
            else
            {
                ctx.getDBContext().rollback();
                out.println(UtilBean.showError(ctx, ItemAction.renderAllErrors(ctx, invalid)));
            }
        }
        // Recomputed after a possible save: a successful add switches the title and the next doit
        // to update.
        adding = categoryId < 0;
        String title = StringUtils.escapeForHTML(tree.getName()) + " : " + (adding
            ? ctx.getMessage(ResourceList.CATEGORY_INFO_ADD_CATEGORY_TO_CATEGORY_TREE).toString() : StringUtils.escapeForHTML(category.getName()));
        Form form = new Form(ctx, FORM);
        CategoryNodeView view = new CategoryNodeView(ctx, request, tree, category,
            ctx.getCtgViewMgr().getDefault(tree, CatalogViewEnum.CATEGORY_EDIT_ENUM), form);
        view.setDoit(adding ? CategoryNodeView.DOIT_SUBMIT_ADD_CATEGORY : CategoryNodeView.DOIT_SUBMIT_UPDATE);
        view.setInvalidAttribs(invalid);
        out.println("<form method=post name=" + FORM + " action='" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_RENDERER)
            + "' onsubmit='return " + form.getJSCheckFunction() + "'>");
        // The hidden type and name route the post back to this widget through the renderer.
        out.println("<input type=hidden name=type value=\"" + StringUtils.escapeForHTML(type) + "\"><input type=hidden name=name value=\""
            + StringUtils.escapeForHTML(name) + "\">");
        out.println(view.displayViewTable(title, may, false));
        // may also makes the fields editable in displayViewTable, so users without the right see a
        // read-only table with no button.
        if (may)
        {
            out.println("<input type=submit value=\"" + ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_SAVE) + "\">");
        }
        out.println("</form><script language=\"JavaScript\">" + form.getJSValidationCode() + "</script>");
    }
}
