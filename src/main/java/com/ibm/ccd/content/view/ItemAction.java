package com.ibm.ccd.content.view;

import java.util.ArrayList;
import java.util.Iterator;

import com.ibm.ccd.content.common.Item;
import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.content.interfaces.IItem;
import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.element.interfaces.ISpec;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.BasicTypeEnum;
import common.error.AustinException;
import common.gendb.GenCtgItmItemTable;
import common.locale.ResourceList;
import common.util.StringUtils;

/**
 * The actions on items from the item pages. submit_individual takes an item's form: the value of
 * each attribute of the catalog's spec comes as request parameter "ita_&lt;node id&gt;"; a required
 * attribute (MIN_OCCURRENCE of 1 or more) left empty, or a value that is not of the attribute's
 * type, is refused and nothing is stored.
 */
public class ItemAction
{
    /** The node attribute that says how many values an attribute needs at least. */
    private static final String MIN_OCCURRENCE = "MIN_OCCURRENCE";

    /**
     * Adds (submit_add_item, submit_clone_item), modifies (submit_item_changes) or deletes
     * (submit_del_item) the item. Returns 0 after an add, 1 after a change, 2 after a delete and -1
     * when the values were refused (the refused nodes go to invalidNodes, the messages to errors).
     */
    public static int submit_individual(FuzaoRequest request, AustinContext ctx, ICatalog catalog, ICategoryTree categoryTree,
        int selectedCategory, IItem item, String doit, StringBuffer errors, StringBuffer results, ArrayList invalidNodes)
        throws AustinException, java.sql.SQLException
    {
        if ("submit_del_item".equals(doit))
        {
            ((Item) item).delete();
            results.append("Deleted");
            return 2;
        }
        Item it = (Item) item;
        ISpec spec = catalog.getSpec();
        ArrayList order = spec.getOrderedAttributeList();
        for (int i = 0; i < order.size(); i++)
        {
            int nodeId = StringUtils.checkInt(String.valueOf(order.get(i)), -1);
            INode node = spec.getINode(nodeId);
            String param = "ita_" + nodeId;
            if (node == null || request.getParameter(param) == null)
            {
                continue;
            }
            String value = request.getParameter(param).trim();
            String problem = check(node, value);
            if (problem != null)
            {
                invalidNodes.add(node);
                errors.append(node.getPath()).append(": ").append(problem).append("\n");
            }
            it.setAttributeValue(nodeId, value);
        }
        // required attributes the form did not send
        for (int i = 0; i < order.size(); i++)
        {
            int nodeId = StringUtils.checkInt(String.valueOf(order.get(i)), -1);
            INode node = spec.getINode(nodeId);
            if (node != null && !invalidNodes.contains(node) && isRequired(node) && it.getAttributeValue(nodeId) == null)
            {
                invalidNodes.add(node);
                errors.append(node.getPath()).append(": ").append(ctx.getMessage(ResourceList.GENERAL_INFO_REQUIRED).toString()).append("\n");
            }
        }
        if (!invalidNodes.isEmpty())
        {
            return -1;
        }
        INode pk = spec.getPrimaryKeyNode();
        if (pk != null)
        {
            it.setPrimaryKey(it.getAttributeValue(pk.getId()));
        }
        boolean adding = item.getId() < 0 || !"submit_item_changes".equals(doit);
        if (adding && item.getId() >= 0)
        {
            item.setId(-1);
        }
        if (adding && selectedCategory >= 0 && categoryTree != null && categoryTree.getCategory(selectedCategory) != null)
        {
            item.addToCategoryMapAndCCMCategories(categoryTree.getCategory(selectedCategory));
        }
        it.toDB();
        results.append(ctx.getMessage(ResourceList.GENERAL_INFO_SAVED_SUCCESSFULLY).toString());
        return adding ? 0 : 1;
    }

    /** The messages of the refused attributes (INode), one a line. */
    public static String renderAllErrors(AustinContext ctx, ArrayList invalidNodes)
    {
        StringBuffer sb = new StringBuffer();
        for (Iterator i = invalidNodes.iterator(); i.hasNext();)
        {
            Object o = i.next();
            String text = (o instanceof INode) ? ((INode) o).getPath() : String.valueOf(o);
            sb.append(StringUtils.escapeForHTML(text)).append(": ")
                .append(ctx.getMessage(ResourceList.CATEGORY_INFO_VALIDATION).toString()).append("<br>\n");
        }
        return sb.toString();
    }

    private static boolean isRequired(INode node)
    {
        return StringUtils.checkInt(node.getAttributeValue(MIN_OCCURRENCE), 0) > 0;
    }

    /** Why the value does not fit the attribute, or null when it does. */
    private static String check(INode node, String value)
    {
        if (value.length() == 0)
        {
            return isRequired(node) ? "a value is required" : null;
        }
        BasicTypeEnum type = node.getAttrType();
        try
        {
            if (type == BasicTypeEnum.INTEGER_ENUM)
            {
                Long.parseLong(value);
            }
            else if (type == BasicTypeEnum.NUMBER_ENUM)
            {
                Double.parseDouble(value);
            }
        }
        catch (NumberFormatException e)
        {
            return "\"" + value + "\" is not a valid " + (type == BasicTypeEnum.INTEGER_ENUM ? "integer" : "number");
        }
        return null;
    }
}
