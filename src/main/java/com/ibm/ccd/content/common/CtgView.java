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
    private static final Map<Integer, Integer> SELECTION_ACG_CACHE = new HashMap<Integer, Integer>();

    private final AustinContext ctx;
    private int viewId;
    private final String viewName;
    private final SessionBeanEnum objectType;
    private final int objectId;
    private final CatalogViewEnum subView;
    private final HashMap hmAttrGroupHolder;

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
            common.gendb.GenSecCviCtgView row = Checks.isCtgViewIdValid(viewId) ? GenSecCviCtgViewTable.getById(ctx, viewId) : null;
            if (row != null)
            {
                name = row.getViewName();
                GenSecCvaCtgViewAttrGroup[] groups = GenSecCvaCtgViewAttrGroupTable.getByViewSub(ctx, viewId, subView.db);
                for (int i = 0; i < groups.length; i++)
                {
                    holders.put(Integer.toString(groups[i].getAttrGroupId()), new AttrGroupHolder(groups[i].getAttrGroupId(), groups[i].getPermission()));
                }
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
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
                viewId = GenTable.nextId(ctx, "seq_sec_cvi");
                GenSecCviCtgViewTable.insert(ctx, viewId, ctx.getCompanyId(), objectId, objectType.db, viewName);
            }
            else
            {
                GenSecCviCtgViewTable.updateName(ctx, viewId, viewName);
            }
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

    /** Empties the cache of the selections' access control groups, after groups changed. */
    public static void clearSelectionACGCache()
    {
        synchronized (SELECTION_ACG_CACHE)
        {
            SELECTION_ACG_CACHE.clear();
        }
    }
}
