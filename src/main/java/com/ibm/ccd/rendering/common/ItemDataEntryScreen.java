package com.ibm.ccd.rendering.common;

import java.io.IOException;
import java.io.Serializable;

import javax.servlet.jsp.JspWriter;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.IItem;
import com.ibm.ccd.rendering.interfaces.IRenderer;
import com.ibm.ccd.rendering.interfaces.IStandAloneWidget;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.util.StringUtils;

/**
 * The data entry screen of an item: the item named by the request's catalog_id and item_id (kept
 * for later plugs of the same widget), shown with its catalog and primary key.
 */
public class ItemDataEntryScreen implements IStandAloneWidget, IRenderer, Serializable
{
    private final transient AustinContext ctx;
    private final String type;
    private final String name;
    private boolean debug;
    private int catalogId = -1;
    private int itemId = -1;

    public ItemDataEntryScreen(AustinContext ctx, String type, String name)
    {
        this.ctx = ctx;
        this.type = type;
        this.name = name;
    }

    public String getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }

    public IRenderer getRenderer()
    {
        return this;
    }

    public void setDebug(boolean debug)
    {
        this.debug = debug;
    }

    public boolean isDebug()
    {
        return debug;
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
            }
        }
        catch (AustinException e)
        {
            out.println(StringUtils.escapeForHTML(e.getMessage()));
        }
        out.println("</div>");
    }
}
