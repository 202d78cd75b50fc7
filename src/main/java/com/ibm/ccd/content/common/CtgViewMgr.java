package com.ibm.ccd.content.common;

import java.sql.SQLException;

import common.context.AustinContext;
import common.enum_.gen.SessionBeanEnum;
import common.error.AustinException;
import common.gendb.GenSecCduDefaultViewUserTable;

/**
 * The views of catalogs and hierarchies, reached by AustinContext.getCtgViewMgr(). Here what the
 * catalog and hierarchy pages ask: the user's default view of an object. The views themselves
 * (tabs, attribute groups, access privileges) come with the part of the views.
 */
public class CtgViewMgr
{
    private final AustinContext ctx;

    public CtgViewMgr(AustinContext ctx)
    {
        this.ctx = ctx;
    }

    /** Makes the view the user's default for the object; -1 goes back to the system default. */
    public void setDefault(SessionBeanEnum type, int objectId, int viewId) throws AustinException
    {
        try
        {
            int userId = ctx.getSecurityContext().getUserId();
            GenSecCduDefaultViewUserTable.delete(ctx, ctx.getCompanyId(), userId, type.db, objectId);
            if (viewId != -1)
            {
                GenSecCduDefaultViewUserTable.insert(ctx, ctx.getCompanyId(), userId, type.db, objectId, viewId);
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** Forgets what is kept of the object's views; nothing is kept in memory here, views are read as asked. */
    public void cleanCacheForCtg(SessionBeanEnum type, int objectId)
    {
    }

    /** The sub-view of a view of the catalog; an unknown view id gives an empty view. */
    public com.ibm.ccd.content.interfaces.ICtgView getById(com.ibm.ccd.content.interfaces.ICatalog catalog, int viewId,
        common.enum_.gen.CatalogViewEnum subView, boolean readTabs) throws AustinException
    {
        return CtgView.read(ctx, SessionBeanEnum.CTG_ENUM, catalog.getId(), viewId, subView);
    }

    /** The sub-view of a view of the hierarchy; an unknown view id gives an empty view. */
    public com.ibm.ccd.content.interfaces.ICtgView getById(com.ibm.ccd.content.interfaces.ICategoryTree tree, int viewId,
        common.enum_.gen.CatalogViewEnum subView, boolean readTabs) throws AustinException
    {
        return CtgView.read(ctx, SessionBeanEnum.CATTREE_ENUM, tree.getId(), viewId, subView);
    }

    /** The sub-view of a view of the catalog or hierarchy; an unknown view id gives an empty view. */
    public com.ibm.ccd.content.interfaces.ICtgView getById(com.ibm.ccd.element.interfaces.IContainer container, int viewId,
        common.enum_.gen.CatalogViewEnum subView, boolean readTabs) throws AustinException
    {
        SessionBeanEnum type = (container.getContainerType() == common.enum_.gen.ContainerTypeEnum.CATALOG_ENUM)
            ? SessionBeanEnum.CTG_ENUM : SessionBeanEnum.CATTREE_ENUM;
        return CtgView.read(ctx, type, container.getId(), viewId, subView);
    }

    /** Forgets what is kept of the sub-view; nothing is kept in memory here, views are read as asked. */
    public void cleanCacheForSubView(common.enum_.gen.ContainerTypeEnum type, int containerId, int viewId, int subViewId)
    {
    }

    /** Deletes the view with its sub-views' collections and the users' choices of it as default. */
    public void delById(int viewId) throws AustinException
    {
        try
        {
            common.gendb.GenSecCvaCtgViewAttrGroupTable.deleteByView(ctx, viewId);
            GenSecCduDefaultViewUserTable.deleteByView(ctx, viewId);
            common.gendb.GenSecCviCtgViewTable.delete(ctx, viewId);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The access privileges of the role to the catalog. */
    public com.ibm.ccd.content.interfaces.ICtgAccessPrv getCAPByCtgRole(com.ibm.ccd.content.interfaces.ICatalog catalog, int roleId)
        throws AustinException
    {
        return CtgAccessPrv.read(ctx, common.enum_.gen.ContainerTypeEnum.CATALOG_ENUM, catalog.getId(), roleId);
    }

    /**
     * The access privileges of the context's user to the catalog: the attribute collections that
     * any of the user's roles may see or edit (edit where one role may edit).
     */
    public com.ibm.ccd.content.interfaces.ICtgAccessPrv getCAPByCtgUser(com.ibm.ccd.content.interfaces.ICatalog catalog)
        throws AustinException
    {
        java.util.HashMap holders = new java.util.HashMap();
        try
        {
            common.security.interfaces.ISecurityAccessHandler security = ctx.getSecurityContext();
            common.gendb.GenSecRolRole[] roles = security.getRolesForUser(ctx.getSecurityContext().getUserId(),
                ctx.getSecurityContext().getCompanyId());
            for (int i = 0; i < roles.length; i++)
            {
                java.util.HashMap own = getCAPByCtgRole(catalog, roles[i].getRoleId()).getHmAttrGroupHolder();
                for (java.util.Iterator it = own.entrySet().iterator(); it.hasNext();)
                {
                    java.util.Map.Entry e = (java.util.Map.Entry) it.next();
                    com.ibm.ccd.element.common.AttrGroupHolder held = (com.ibm.ccd.element.common.AttrGroupHolder) holders.get(e.getKey());
                    if (held == null || !held.isEditable())
                    {
                        holders.put(e.getKey(), e.getValue());
                    }
                }
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
        return new CtgAccessPrv(ctx, catalog, -1, holders, false);
    }

    /** The access privileges of the role to the hierarchy. */
    public com.ibm.ccd.content.interfaces.ICtgAccessPrv getCAPByCtgRole(com.ibm.ccd.content.interfaces.ICategoryTree tree, int roleId)
        throws AustinException
    {
        return CtgAccessPrv.read(ctx, common.enum_.gen.ContainerTypeEnum.CATEGORY_TREE_ENUM, tree.getId(), roleId);
    }

    /**
     * The user's default view of the catalog (the sub-view of it), or the system default: a view
     * (id -1) without collections, which shows every attribute of the spec.
     */
    public com.ibm.ccd.content.interfaces.ICtgView getDefault(com.ibm.ccd.content.interfaces.ICatalog catalog,
        common.enum_.gen.CatalogViewEnum subView) throws AustinException
    {
        return CtgView.read(ctx, SessionBeanEnum.CTG_ENUM, catalog.getId(), getDefaultViewId(SessionBeanEnum.CTG_ENUM, catalog.getId()), subView);
    }

    /** The user's default view of the hierarchy (the sub-view of it), or the system default (id -1, every attribute). */
    public com.ibm.ccd.content.interfaces.ICtgView getDefault(com.ibm.ccd.content.interfaces.ICategoryTree tree,
        common.enum_.gen.CatalogViewEnum subView) throws AustinException
    {
        return CtgView.read(ctx, SessionBeanEnum.CATTREE_ENUM, tree.getId(), getDefaultViewId(SessionBeanEnum.CATTREE_ENUM, tree.getId()), subView);
    }

    /** The id of the view the user chose as default for the object, -1 if none. */
    private int getDefaultViewId(SessionBeanEnum type, int objectId) throws AustinException
    {
        try
        {
            common.gendb.GenSecCduDefaultViewUser[] rows = GenSecCduDefaultViewUserTable.getByUser(ctx, ctx.getCompanyId(),
                ctx.getSecurityContext().getUserId());
            for (int i = 0; i < rows.length; i++)
            {
                if (rows[i].getObjectId() == objectId && type.db.equals(rows[i].getObjectType()))
                {
                    return rows[i].getViewId();
                }
            }
            return -1;
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }
}
