package com.ibm.ccd.content.view;

import com.ibm.ccd.content.interfaces.ICategory;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.content.interfaces.ICtgView;
import com.ibm.ccd.element.interfaces.ISpec;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.locale.ResourceList;
import common.util.StringUtils;

/**
 * The edit screen of a category (category_attr): its name, as field CAT_NEW_NAME, and the
 * attributes of the hierarchy's spec with the category's values, as fields "ita_&lt;node id&gt;".
 * The DOIT_* values are the screen's actions.
 */
public class CategoryNodeView extends EntryNodeView
{
    public static final String DOIT_MODIFY = "modify_category";
    public static final String DOIT_VIEW_CATEGORY = "view_category";
    public static final String DOIT_NEW_CATEGORY = "new_category";
    public static final String DOIT_CLONE_CATEGORY = "clone_category";
    public static final String DOIT_SUBMIT_ADD_CATEGORY = "submit_add_category";
    public static final String DOIT_SUBMIT_UPDATE = "submit_update_category";
    public static final String DOIT_SUBMIT_CLONE_CATEGORY = "submit_clone_category";
    /** The field of the category's name. */
    public static final String CAT_NEW_NAME = "cat_new_name";

    private final ICategoryTree tree;
    private final ICategory category;

    public CategoryNodeView(AustinContext ctx, FuzaoRequest request, ICategoryTree tree, ICategory category, ICtgView ctgView,
        common.web.webobjects.Form form)
    {
        super(ctx, request, category, ctgView, form, DOIT_MODIFY);
        this.tree = tree;
        this.category = category;
    }

    /** Takes the values of the category's attributes that the request holds into the category, without storing it. */
    public static void setAttributeValues(ICategory category, AustinContext ctx, FuzaoRequest request, int tab, StringBuffer errors,
        StringBuffer results, boolean popup) throws AustinException
    {
        setCategoryValues(category, request);
    }

    protected ISpec getSpec()
    {
        return tree.getSpec();
    }

    protected String getValue(int nodeId) throws AustinException
    {
        return category.getAttributeValue(nodeId);
    }

    /**
     * The category's name and attributes under the title: fields where the user may modify it (a
     * clone starts with an empty name), else the values.
     */
    public String displayViewTable(String title, boolean canModify, boolean isClone) throws AustinException
    {
        String name = isClone ? "" : StringUtils.checkString(category.getName(), "");
        StringBuffer sb = new StringBuffer();
        sb.append("<table width=\"100%\" cellspacing=1 cellpadding=2 border=0><tr><td nowrap>")
            .append(ctx.getMessage(ResourceList.GENERAL_INFO_NAME).toString())
            .append(ctx.getImageString(ResourceList.COMMON_IMAGE_REQUIRED, ctx.getMessage(ResourceList.GENERAL_INFO_REQUIRED).toString(),
                16, 16, "absmiddle", 0))
            .append("</td><td width=\"100%\">");
        if (canModify)
        {
            sb.append("<input type=text class=form size=40 name=").append(CAT_NEW_NAME).append(" value=\"")
                .append(StringUtils.escapeForHTML(name)).append("\">");
        }
        else
        {
            sb.append(StringUtils.escapeForHTML(name))
                .append("<input type=hidden name=").append(CAT_NEW_NAME).append(" value=\"").append(StringUtils.escapeForHTML(name)).append("\">");
        }
        sb.append("</td></tr></table>\n");
        sb.append(displayAttributes(title, canModify));
        return sb.toString();
    }
}
