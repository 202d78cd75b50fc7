package com.ibm.ccd.rendering.common;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

import com.ibm.ccd.content.common.Item;
import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.IItem;
import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.element.interfaces.ISpec;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.util.StringUtils;

/**
 * The data entry screen of an item: the item named by the request's catalog_id and item_id (kept
 * for later plugs of the same widget), shown with its catalog and primary key and the values of the
 * attributes of the user's default view that the user's roles may see of the catalog.
 */
public class ItemDataEntryScreen extends AbstractScreen
{
    private int catalogId = -1;
    private int itemId = -1;

    public ItemDataEntryScreen(AustinContext ctx, String type, String name)
    {
        super(ctx, type, name);
    }

    public void plug(FuzaoRequest request, JspWriter out) throws IOException
    {
        catalogId = StringUtils.checkInt(request.getParameter("catalog_id"), catalogId);
        itemId = StringUtils.checkInt(request.getParameter("item_id"), itemId);
        if (debug)
        {
            out.println("<!-- widget " + StringUtils.escapeForHTML(type) + " " + StringUtils.escapeForHTML(name) + " -->");
        }
        out.println("<div class=\"item_data_entry\" id=\"" + StringUtils.escapeForHTML(name) + "\">");
        try
        {
            ICatalog catalog = catalogId < 0 ? null : ctx.getCatalogMgr().getCatalogById(catalogId);
            IItem item = (catalog == null || itemId < 0) ? null : catalog.getItemById(itemId);
            if (catalog != null)
            {
                out.println("<b>" + StringUtils.escapeForHTML(catalog.getName()) + "</b>");
            }
            if (item != null)
            {
                out.println(" : " + StringUtils.escapeForHTML(item.getPrimaryKey()));
                writeValues(out, catalog.getSpec(), (Item) item, com.ibm.ccd.content.view.EntryNodeView.userAttributes(ctx,
                    ctx.getCtgViewMgr().getDefault(catalog, common.enum_.gen.CatalogViewEnum.ITEM_EDIT_ENUM), catalog));
            }
        }
        catch (AustinException e)
        {
            out.println(StringUtils.escapeForHTML(e.getMessage()));
        }
        out.println("</div>");
    }

    /**
     * One row per attribute of the spec that the user's view and roles let the user see (shown,
     * node id to editable; null for all): its path and the item's value.
     */
    private void writeValues(JspWriter out, ISpec spec, Item item, java.util.Map shown) throws IOException, AustinException
    {
        if (spec == null)
        {
            return;
        }
        out.println("<table>");
        java.util.ArrayList order = spec.getOrderedAttributeList();
        for (int i = 0; i < order.size(); i++)
        {
            INode node = spec.getINode(StringUtils.checkInt(String.valueOf(order.get(i)), -1));
            if (node != null && (shown == null || shown.containsKey(Integer.valueOf(node.getId()))))
            {
                String value = item.getAttributeValue(node.getId());
                out.println("<tr><td>" + StringUtils.escapeForHTML(node.getPath()) + "</td><td>"
                    + StringUtils.escapeForHTML(value == null ? "" : value) + "</td></tr>");
            }
        }
        out.println("</table>");
    }
}
