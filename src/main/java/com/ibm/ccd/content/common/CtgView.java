/*
 * Holds one sub-view of a catalog or hierarchy view: the view row's id and name, the collections
 * the sub-view shows with their permissions, and, loaded on demand, its tabs. read builds one from
 * the store. toDB either inserts the view row under a new id or renames the stored row, and then
 * replaces the sub-view's collection rows. tabsToDB needs a valid view id, so for a new view toDB
 * must run first. The CtgTab objects move and remove entries in the list that getTabs returns, and
 * tabsToDB writes that list out in order.
 */
package com.ibm.ccd.content.common;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.content.interfaces.ICtgView;
import com.ibm.ccd.element.common.AttrGroupHolder;

import common.context.AustinContext;
import common.enum_.gen.CatalogViewEnum;
import common.enum_.gen.SessionBeanEnum;
import common.error.AustinException;
import common.gendb.GenCtgAgdAttrGroupDetail;
import common.gendb.GenCtgAgdAttrGroupDetailTable;
import common.gendb.GenCtgEtpEntryTabbedPane;
import common.gendb.GenCtgEtpEntryTabbedPaneTable;
import common.gendb.GenCtgTpaTabbedPaneAttr;
import common.gendb.GenCtgTpaTabbedPaneAttrTable;
import common.gendb.GenSecCvaCtgViewAttrGroup;
import common.gendb.GenSecCvaCtgViewAttrGroupTable;
import common.gendb.GenSecCviCtgViewTable;
import common.gendb.GenTable;
import common.util.Checks;

/**
 * One sub-view of a view of a catalog (object type CTG) or hierarchy (CATTREE): the view's id and
 * name (tsec_cvi_ctg_view) and the attribute collections the sub-view shows
 * (tsec_cva_ctg_view_attr_group), each editable or view only. Also the cache of the access
 * control groups of selections, which changes to access control groups empty.
 */
public class CtgView implements ICtgView
{
    /**
     * Static, so every view shares it. It is guarded by its own lock when it is cleared.
     */
    private static final Map<Integer, Integer> SELECTION_ACG_CACHE = new HashMap<Integer, Integer>();

    private final AustinContext ctx;
    /**
     * Not final: toDB assigns a fresh id to a view that has none yet.
     */
    private int viewId;
    private final String viewName;
    private final SessionBeanEnum objectType;
    private final int objectId;
    private final CatalogViewEnum subView;
    private final HashMap hmAttrGroupHolder;
    /** The sub-view's tabs in order, read on first use. */
    private List<CtgTab> tabs;

    public CtgView(AustinContext ctx, int viewId, String viewName, ICatalog catalog, CatalogViewEnum subView, List tabs,
        HashMap hmAttrGroupHolder, HashMap hmHolderToValue, boolean readTabs)
    {
        this(ctx, viewId, viewName, SessionBeanEnum.CTG_ENUM, catalog.getId(), subView, hmAttrGroupHolder);
    }

    public CtgView(AustinContext ctx, String viewName, ICatalog catalog, CatalogViewEnum subView, List tabs,
        HashMap hmAttrGroupHolder, HashMap hmHolderToValue, boolean readTabs)
    {
        this(ctx, -1, viewName, SessionBeanEnum.CTG_ENUM, catalog.getId(), subView, hmAttrGroupHolder);
    }

    public CtgView(AustinContext ctx, int viewId, String viewName, ICategoryTree tree, CatalogViewEnum subView, List tabs,
        HashMap hmAttrGroupHolder, HashMap hmHolderToValue, boolean readTabs)
    {
        this(ctx, viewId, viewName, SessionBeanEnum.CATTREE_ENUM, tree.getId(), subView, hmAttrGroupHolder);
    }

    public CtgView(AustinContext ctx, String viewName, ICategoryTree tree, CatalogViewEnum subView, List tabs, HashMap hmAttrGroupHolder)
    {
        this(ctx, -1, viewName, SessionBeanEnum.CATTREE_ENUM, tree.getId(), subView, hmAttrGroupHolder);
    }

    CtgView(AustinContext ctx, int viewId, String viewName, SessionBeanEnum objectType, int objectId, CatalogViewEnum subView,
        HashMap hmAttrGroupHolder)
    {
        this.ctx = ctx;
        this.viewId = viewId;
        this.viewName = viewName;
        this.objectType = objectType;
        this.objectId = objectId;
        this.subView = subView;
        // A null map is treated as empty, so toDB would store no collections for the sub-view.
        this.hmAttrGroupHolder = (hmAttrGroupHolder == null) ? new HashMap() : hmAttrGroupHolder;
    }

    /** The stored sub-view of the view; an unknown view gives an empty one. */
    static CtgView read(AustinContext ctx, SessionBeanEnum objectType, int objectId, int viewId, CatalogViewEnum subView)
        throws AustinException
    {
        HashMap holders = new HashMap();
        String name = null;
        try
        {
            // An id that Checks rejects is never looked up, which leaves row null.
            common.gendb.GenSecCviCtgView row = Checks.isCtgViewIdValid(viewId) ? GenSecCviCtgViewTable.getById(ctx, viewId) : null;
            if (row != null)
            {
                name = row.getViewName();
                GenSecCvaCtgViewAttrGroup[] groups = GenSecCvaCtgViewAttrGroupTable.getByViewSub(ctx, viewId, subView.db);
                for (int i = 0; i < groups.length; i++)
                {
                    // Keyed by the collection id as decimal text, the same form CtgAccessPrv uses.
                    holders.put(Integer.toString(groups[i].getAttrGroupId()), new AttrGroupHolder(groups[i].getAttrGroupId(), groups[i].getPermission()));
                }
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
        // Without a stored row the view gets id -1, no name and no collections.
        return new CtgView(ctx, (name == null) ? -1 : viewId, name, objectType, objectId, subView, holders);
    }

    public int getViewId()
    {
        return viewId;
    }

    public String getViewName()
    {
        return viewName;
    }

    public CatalogViewEnum getSubView()
    {
        return subView;
    }

    public HashMap getHmAttrGroupHolder()
    {
        return hmAttrGroupHolder;
    }

    /** The ids of the collections shown. */
    public List getListofAttrGroupIds()
    {
        List ids = new ArrayList();
        // The ids come in the map's iteration order, which a HashMap does not fix.
        for (Iterator it = hmAttrGroupHolder.values().iterator(); it.hasNext();)
        {
            ids.add(Integer.valueOf(((AttrGroupHolder) it.next()).getAttrGroupId()));
        }
        return ids;
    }

    public void toDB(int mode) throws AustinException
    {
        try
        {
            if (!Checks.isCtgViewIdValid(viewId))
            {
                // The new id is kept in viewId, so a second toDB renames the row instead of
                // inserting another one.
                viewId = GenTable.nextId(ctx, "seq_sec_cvi");
                GenSecCviCtgViewTable.insert(ctx, viewId, ctx.getCompanyId(), objectId, objectType.db, viewName);
            }
            else
            {
                GenSecCviCtgViewTable.updateName(ctx, viewId, viewName);
            }
            // Deleting this view's rows for the sub-view before reinserting makes the store match
            // the map exactly.
            GenSecCvaCtgViewAttrGroupTable.deleteByViewSub(ctx, viewId, subView.db);
            for (Iterator it = hmAttrGroupHolder.values().iterator(); it.hasNext();)
            {
                AttrGroupHolder holder = (AttrGroupHolder) it.next();
                GenSecCvaCtgViewAttrGroupTable.insert(ctx, new GenSecCvaCtgViewAttrGroup(ctx.getCompanyId(), viewId, subView.db,
                    holder.getAttrGroupId(), holder.getPermission()));
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The attributes of the collections shown: ViewNodeHolder to the AttrGroupHolder of the collection that shows it. */
    public HashMap getHmHolderToValue() throws AustinException
    {
        // The key "specId|nodeId", e.g. "3|5", keeps a node that appears in several collections
        // only once.
        Map<String, ViewNodeHolder> seen = new HashMap<String, ViewNodeHolder>();
        HashMap result = new HashMap();
        try
        {
            for (Iterator it = hmAttrGroupHolder.values().iterator(); it.hasNext();)
            {
                AttrGroupHolder holder = (AttrGroupHolder) it.next();
                GenCtgAgdAttrGroupDetail[] nodes = GenCtgAgdAttrGroupDetailTable.getByGroup(ctx, holder.getAttrGroupId());
                for (int i = 0; i < nodes.length; i++)
                {
                    String key = nodes[i].getSpecId() + "|" + nodes[i].getNodeId();
                    // The first collection to reach a node wins. Because holders come out of a
                    // HashMap, which collection that is is not fixed.
                    if (!seen.containsKey(key))
                    {
                        ViewNodeHolder node = new ViewNodeHolder(nodes[i].getSpecId(), nodes[i].getNodeId());
                        seen.put(key, node);
                        result.put(node, holder);
                    }
                }
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
        return result;
    }

    /** The sub-view's tabs in order (the list the tabs change). */
    List<CtgTab> getTabs() throws AustinException
    {
        // Loaded once. Later calls return the same list even if the store changes, and a view
        // without a valid id starts with an empty list.
        if (tabs == null)
        {
            tabs = new ArrayList<CtgTab>();
            if (Checks.isCtgViewIdValid(viewId))
            {
                try
                {
                    GenCtgEtpEntryTabbedPane[] rows = GenCtgEtpEntryTabbedPaneTable.getByViewIdContainerTypeId(ctx, ctx.getCompanyId(),
                        viewId, subView.num, null, objectId);
                    for (int i = 0; i < rows.length; i++)
                    {
                        CtgTab tab = new CtgTab(ctx, this, rows[i].getTabId(), rows[i].getTabName());
                        GenCtgTpaTabbedPaneAttr[] groups = GenCtgTpaTabbedPaneAttrTable.getByTabId(ctx, ctx.getCompanyId(), rows[i].getTabId());
                        List<Integer> ids = new ArrayList<Integer>();
                        for (int j = 0; j < groups.length; j++)
                        {
                            ids.add(Integer.valueOf(groups[j].getAttrGroupId()));
                        }
                        // setOrderedAttrGroupList drops repeated ids, keeping the first place of
                        // each.
                        tab.setOrderedAttrGroupList(ids);
                        tabs.add(tab);
                    }
                }
                catch (SQLException e)
                {
                    throw new AustinException(e);
                }
            }
        }
        return tabs;
    }

    public CtgTab getTabById(int tabId) throws AustinException
    {
        for (CtgTab tab : getTabs())
        {
            // Unsaved tabs (id -1) are never matched by id.
            if (tab.getTabId() == tabId && tabId != -1)
            {
                return tab;
            }
        }
        return null;
    }

    public void addCtgTab(CtgTab tab) throws AustinException
    {
        // The tab is added at the end and is stored only when tabsToDB runs.
        getTabs().add(tab);
    }

    /** Writes the sub-view's tabs over the stored ones: each kept tab at its place with its collections; new tabs get their ids. */
    public void tabsToDB() throws AustinException
    {
        if (!Checks.isCtgViewIdValid(viewId))
        {
            throw new AustinException("The view is not stored");
        }
        // The tabs are loaded before the stored rows are deleted. Loading them afterwards would
        // read an empty store and write nothing back.
        List<CtgTab> current = getTabs();
        try
        {
            int companyId = ctx.getCompanyId();
            GenCtgEtpEntryTabbedPane[] stored = GenCtgEtpEntryTabbedPaneTable.getByViewIdContainerTypeId(ctx, companyId, viewId,
                subView.num, null, objectId);
            for (int i = 0; i < stored.length; i++)
            {
                // Each stored tab's collection rows are removed before the tab rows themselves.
                GenCtgTpaTabbedPaneAttrTable.deleteByTabId(ctx, companyId, stored[i].getTabId());
            }
            GenCtgEtpEntryTabbedPaneTable.deleteByViewSub(ctx, companyId, viewId, subView.num);
            for (int i = 0; i < current.size(); i++)
            {
                CtgTab tab = current.get(i);
                if (tab.getTabId() == -1)
                {
                    // The new id is set on the tab object, so a later tabsToDB reuses it.
                    tab.setTabId(GenCtgEtpEntryTabbedPaneTable.nextId(ctx));
                }
                // The list index becomes the stored position, so after the second tab moves up it
                // is written with position 0.
                GenCtgEtpEntryTabbedPaneTable.insert(ctx, new GenCtgEtpEntryTabbedPane(companyId, tab.getTabId(), tab.getTabName(), viewId,
                    subView.num, i));
                List<Integer> ids = tab.getAttrGroupIds();
                for (int j = 0; j < ids.size(); j++)
                {
                    // j records each collection's order within its tab.
                    GenCtgTpaTabbedPaneAttrTable.insert(ctx, new GenCtgTpaTabbedPaneAttr(companyId, tab.getTabId(), ids.get(j).intValue(), j));
                }
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** Empties the cache of the selections' access control groups, after groups changed. */
    public static void clearSelectionACGCache()
    {
        synchronized (SELECTION_ACG_CACHE)
        {
            SELECTION_ACG_CACHE.clear();
        }
    }
}
