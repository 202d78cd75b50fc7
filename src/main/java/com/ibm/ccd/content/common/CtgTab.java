package com.ibm.ccd.content.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.ibm.ccd.content.interfaces.ICtgView;
import com.ibm.ccd.element.common.AttrGroup;

import common.context.AustinContext;
import common.error.AustinException;
import common.util.IdName;

/**
 * A tab of a sub-view of a catalog view: its name and the attribute collections it shows, in
 * order. A new tab has id -1 until its view's tabsToDB stores it; deleting and moving a tab
 * change the view's list of tabs, which tabsToDB then stores.
 */
public class CtgTab implements Serializable
{
    private final transient AustinContext ctx;
    private final CtgView view;
    private int tabId;
    private String tabName;
    private List<Integer> attrGroupIds = new ArrayList<Integer>();

    /** A new tab of the name in the view. */
    public CtgTab(AustinContext ctx, String tabName, ICtgView view)
    {
        this(ctx, (CtgView) view, -1, tabName);
    }

    CtgTab(AustinContext ctx, CtgView view, int tabId, String tabName)
    {
        this.ctx = ctx;
        this.view = view;
        this.tabId = tabId;
        this.tabName = tabName;
    }

    public int getTabId()
    {
        return tabId;
    }

    void setTabId(int tabId)
    {
        this.tabId = tabId;
    }

    public String getTabName()
    {
        return tabName;
    }

    public void setTabName(String tabName)
    {
        this.tabName = tabName;
    }

    /** The ids of the collections, in order. */
    public List<Integer> getAttrGroupIds()
    {
        return attrGroupIds;
    }

    /** Sets the collections, in order, from their ids (Integers or their texts). */
    public void setOrderedAttrGroupList(List ids)
    {
        attrGroupIds = new ArrayList<Integer>();
        for (Object o : ids)
        {
            Integer id = Integer.valueOf(o.toString().trim());
            if (!attrGroupIds.contains(id))
            {
                attrGroupIds.add(id);
            }
        }
    }

    /** The collections of the tab as IdName, in order (those that no longer exist left out). */
    public List getSelectedAttrGroupsSet() throws AustinException
    {
        List list = new ArrayList();
        for (Integer id : attrGroupIds)
        {
            AttrGroup group = AttrGroup.getById(ctx, id.intValue());
            if (group != null)
            {
                list.add(new IdName(group.getId(), group.getName()));
            }
        }
        return list;
    }

    /** Takes the tab out of its view. */
    public void deleteTab() throws AustinException
    {
        view.getTabs().remove(this);
    }

    /** Moves the tab one place up among its view's tabs (the first stays first). */
    public void moveTabUp() throws AustinException
    {
        move(-1);
    }

    /** Moves the tab one place down among its view's tabs (the last stays last). */
    public void moveTabDown() throws AustinException
    {
        move(1);
    }

    private void move(int by) throws AustinException
    {
        List<CtgTab> tabs = view.getTabs();
        int i = tabs.indexOf(this);
        int j = i + by;
        if (i >= 0 && j >= 0 && j < tabs.size())
        {
            tabs.set(i, tabs.get(j));
            tabs.set(j, this);
        }
    }
}
