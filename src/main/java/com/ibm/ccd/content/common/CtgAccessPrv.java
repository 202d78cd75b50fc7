/*
 * Keeps one role's privileges on one catalog or hierarchy as a map from the attribute collection
 * id, written as decimal text, to the AttrGroupHolder carrying its permission. read fills that map
 * from the stored rows. toDB writes the whole map back in place of the stored rows. Both public
 * constructors reduce the container to its type and id. Callers change the map they get from
 * getHmAttrGroupHolder and then call toDB.
 */
package com.ibm.ccd.content.common;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.content.interfaces.ICtgAccessPrv;
import com.ibm.ccd.element.common.AttrGroupHolder;

import common.context.AustinContext;
import common.enum_.gen.ContainerTypeEnum;
import common.error.AustinException;
import common.gendb.GenSecCapCtgAccessPrv;
import common.gendb.GenSecCapCtgAccessPrvTable;

/**
 * The access privileges of a role to a catalog or hierarchy (table tsec_cap_ctg_access_prv): the
 * attribute collections of the container the role may see (V) or edit (E).
 */
public class CtgAccessPrv implements ICtgAccessPrv
{
    private final AustinContext ctx;
    private final ContainerTypeEnum containerType;
    private final int containerId;
    private final int roleId;
    /**
     * Keys look like "12" for collection 12. toDB uses only the values.
     */
    private final HashMap hmAttrGroupHolder;

    public CtgAccessPrv(AustinContext ctx, ICatalog catalog, int roleId, HashMap hmAttrGroupHolder, boolean isNew)
    {
        this(ctx, ContainerTypeEnum.CATALOG_ENUM, catalog.getId(), roleId, hmAttrGroupHolder);
    }

    public CtgAccessPrv(AustinContext ctx, ICategoryTree tree, int roleId, HashMap hmAttrGroupHolder, boolean isNew)
    {
        // The tree is cast to IUnique for its id, so a tree that does not implement it throws
        // ClassCastException.
        this(ctx, ContainerTypeEnum.CATEGORY_TREE_ENUM, ((com.ibm.ccd.element.interfaces.IUnique) tree).getId(), roleId, hmAttrGroupHolder);
    }

    private CtgAccessPrv(AustinContext ctx, ContainerTypeEnum containerType, int containerId, int roleId, HashMap hmAttrGroupHolder)
    {
        this.ctx = ctx;
        this.containerType = containerType;
        this.containerId = containerId;
        this.roleId = roleId;
        // A null map becomes an empty one, which toDB writes as "no privileges".
        this.hmAttrGroupHolder = (hmAttrGroupHolder == null) ? new HashMap() : hmAttrGroupHolder;
    }

    /** The stored privileges of the role to the container. */
    static CtgAccessPrv read(AustinContext ctx, ContainerTypeEnum containerType, int containerId, int roleId) throws AustinException
    {
        HashMap holders = new HashMap();
        try
        {
            GenSecCapCtgAccessPrv[] rows = GenSecCapCtgAccessPrvTable.getByContainerRole(ctx, containerType.db, containerId, roleId);
            for (int i = 0; i < rows.length; i++)
            {
                // Rows with the same collection id share a key, so the later row replaces the
                // earlier one.
                holders.put(Integer.toString(rows[i].getAttrGroupId()), new AttrGroupHolder(rows[i].getAttrGroupId(), rows[i].getPermission()));
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
        // With no rows the result has an empty map, not null.
        return new CtgAccessPrv(ctx, containerType, containerId, roleId, holders);
    }

    public HashMap getHmAttrGroupHolder()
    {
        // The live map, so edits made through it are what the next toDB stores.
        return hmAttrGroupHolder;
    }

    public void toDB(int mode) throws AustinException
    {
        try
        {
            // Delete-then-insert replaces the role's stored set. An empty map leaves the role no
            // rows for the container.
            GenSecCapCtgAccessPrvTable.deleteByContainerRole(ctx, containerType.db, containerId, roleId);
            for (Iterator it = hmAttrGroupHolder.values().iterator(); it.hasNext();)
            {
                AttrGroupHolder holder = (AttrGroupHolder) it.next();
                GenSecCapCtgAccessPrvTable.insert(ctx, new GenSecCapCtgAccessPrv(ctx.getCompanyId(), containerType.db, containerId, roleId,
                    holder.getAttrGroupId(), holder.getPermission()));
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }
}
