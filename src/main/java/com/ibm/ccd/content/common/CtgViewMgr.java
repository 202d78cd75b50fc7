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
}
