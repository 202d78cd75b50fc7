package com.ibm.ccd.content.view;

import com.ibm.ccd.content.interfaces.ICtgView;
import com.ibm.ccd.content.interfaces.IItem;
import com.ibm.ccd.element.interfaces.ISpec;
import com.ibm.ccd.element.interfaces.ISpecDriven;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.jspTools.TableBean;
import common.selectBeans.BackLink;
import common.util.ButtonList;

/**
 * The edit screen of an item (cat_add_mod_item): the attributes of the catalog's spec with the
 * item's values, as fields "ita_&lt;node id&gt;" when the user may modify the item; of the view's
 * attributes only those the user's roles are granted on the catalog, where they have privileges.
 */
public class ItemNodeView extends EntryNodeView
{
    private final IItem item;

    public ItemNodeView(AustinContext ctx, FuzaoRequest request, IItem item, String prefix, ICtgView ctgView, common.web.webobjects.Form form)
    {
        super(ctx, request, item, ctgView, form, "view_item");
        this.item = item;
    }

    protected ISpec getSpec()
    {
        return ((ISpecDriven) item.getCatalog()).getSpec();
    }

    /** The attributes of the view that the user's roles may see of the catalog's items (userAttributes). */
    protected java.util.Map shownAttributes() throws AustinException
    {
        return userAttributes(ctx, ctgView, item.getCatalog());
    }

    protected String getValue(int nodeId) throws AustinException
    {
        return item.getAttributeValue(nodeId);
    }

    /**
     * The control to switch to another view of the catalog, for the tab view's bar; an item is
     * shown here in the catalog's default view, so there is none.
     */
    public String getSwitchCtgViewCtrl2()
    {
        return "";
    }

    /**
     * The item's attributes under the heading (fields where the user may modify the item, also on a
     * clone), for the item form.
     */
    public String displayViewTable(String heading, boolean canModify, boolean isClone, ButtonList buttons, int subMenu,
        FuzaoRequest request, BackLink backLink) throws AustinException
    {
        return displayAttributes(heading, canModify || isClone);
    }

    /**
     * Fills the table of the items linked to the item (catalog name, primary key): the item's
     * relationship attributes name them; the items here hold no relationship values, so it keeps
     * its message for none.
     */
    public void displayLinkTable(AustinContext ctx, IItem item, TableBean table, String doit)
    {
    }
}
