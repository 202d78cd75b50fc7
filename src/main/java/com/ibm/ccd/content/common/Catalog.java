package com.ibm.ccd.content.common;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.element.interfaces.IUnique;

import common.context.AustinContext;
import common.enum_.gen.CatalogTypeEnum;
import common.enum_.gen.ContainerTypeEnum;
import common.enum_.gen.CtgVersionEnum;
import common.enum_.gen.LockObjectEnum;
import common.error.AustinException;
import common.gendb.GenCtgCaaCatalogAttribute;
import common.gendb.GenCtgCaaCatalogAttributeTable;
import common.gendb.GenCtgCtgCatalog;
import common.gendb.GenCtgCtgCatalogTable;
import common.gendb.GenCtgVerVersionTable;
import common.gendb.GenTable;
import common.locale.ResourceList;

/**
 * A catalog of items (rows of tctg_ctg_catalog, its attributes in tctg_caa_catalog_attribute):
 * built on a spec and a primary hierarchy. Saving a stored catalog closes its current rows and
 * writes new ones at a new version.
 */
public class Catalog extends Container implements ICatalog
{
    private CatalogTypeEnum type = CatalogTypeEnum.CATALOG_ENUM;
    private int ctrId = -1;
    private transient ICategoryTree primaryTree;
    private int inheritKeyNodeId = -1;

    /** A new catalog of the context's company, not yet stored. */
    public Catalog(AustinContext ctx)
    {
        super(ctx);
    }

    /** The catalog of the row, with its attributes at the row's version (the latest for a current row). */
    Catalog(AustinContext ctx, GenCtgCtgCatalog row, int versionId) throws SQLException
    {
        super(ctx);
        id = row.getId();
        companyId = row.getCompanyId();
        name = row.getName();
        type = CatalogTypeEnum.getEnumFromDbName(row.getType());
        specId = row.getSpecId();
        ctrId = row.getCategoryTreeId();
        objectGroupId = row.getObjectGroupId();
        displayAttrId = row.getDisplayAttrId();
        inheritKeyNodeId = row.getInheritKeyNodeId();
        this.versionId = versionId;
        GenCtgCaaCatalogAttribute[] attrs = GenCtgCaaCatalogAttributeTable.getByCatalogVersion(ctx, id, versionId);
        for (int i = 0; i < attrs.length; i++)
        {
            addToAttributeValues(attrs[i].getName(), attrs[i].getValue());
        }
    }

    /** The stored name of its CatalogTypeEnum. */
    public String getType()
    {
        return (type == null) ? null : type.db;
    }

    public ContainerTypeEnum getContainerType()
    {
        return ContainerTypeEnum.CATALOG_ENUM;
    }

    public void setInheritanceKeyNodeId(int nodeId)
    {
        inheritKeyNodeId = nodeId;
    }

    /** True for a lookup table (a catalog of another type than CATALOG). */
    public boolean isLkp()
    {
        return type != CatalogTypeEnum.CATALOG_ENUM;
    }

    public boolean hasInheritanceDefined()
    {
        return inheritKeyNodeId > 0;
    }

    public ICategoryTree getPrimaryCategoryTree() throws AustinException
    {
        if (primaryTree == null && ctrId > 0)
        {
            primaryTree = ctx.getCatalogMgr().getCategoryTreeById(ctrId);
        }
        return primaryTree;
    }

    public void setPrimaryCategoryTree(ICategoryTree tree)
    {
        primaryTree = tree;
        ctrId = (tree == null) ? -1 : ((IUnique) tree).getId();
    }

    public void toDB(int mode) throws AustinException
    {
        try
        {
            if (getSpec() == null || ctrId < 0)
            {
                throw new AustinException(ctx.getMessage(ResourceList.CATALOG_INFO_PROBLEM_CREATING_NEW_CATALOG).toString());
            }
            GenCtgCtgCatalog other = GenCtgCtgCatalogTable.getByName(ctx, companyId, name);
            if (other != null && other.getId() != id)
            {
                throw new AustinException(
                    ctx.getMessage(ResourceList.CATALOG_INFO_SELECT_DIFF_NAME_CURRENT_IN_USE_BY_CATALOG_OR_LOOKUP_TABLE).toString());
            }
            int version = GenTable.nextId(ctx, "seq_ctg_ver");
            if (id < 0)
            {
                id = GenTable.nextId(ctx, "seq_ctg_ctg");
            }
            else
            {
                GenCtgCtgCatalogTable.closeCurrent(ctx, id, version);
                GenCtgCaaCatalogAttributeTable.closeCurrent(ctx, id, version);
            }
            GenCtgCtgCatalogTable.insert(ctx, id, companyId, name, getType(), specId, ctrId, objectGroupId, displayAttrId,
                inheritKeyNodeId, version);
            for (Iterator it = attributes.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry e = (Map.Entry) it.next();
                for (Iterator v = ((List) e.getValue()).iterator(); v.hasNext();)
                {
                    GenCtgCaaCatalogAttributeTable.insert(ctx, companyId, id, (String) e.getKey(), (String) v.next(), version);
                }
            }
            GenCtgVerVersionTable.insert(ctx, version, companyId, ContainerTypeEnum.CATALOG_ENUM.db, id, null,
                CtgVersionEnum.MANUAL_MODIFICATIONS_ENUM.db);
            versionId = LATEST;
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /**
     * Marks a change of the catalog's items (an item changed, deleted or rolled back) as a version
     * of the catalog (MANUAL_MODIFICATIONS): the changed rows end at it. Returns its id.
     */
    public int newChangeVersion() throws SQLException
    {
        int version = GenTable.nextId(ctx, "seq_ctg_ver");
        GenCtgVerVersionTable.insert(ctx, version, companyId, ContainerTypeEnum.CATALOG_ENUM.db, id, null,
            CtgVersionEnum.MANUAL_MODIFICATIONS_ENUM.db);
        return version;
    }

    public boolean isLocked() throws AustinException
    {
        return ctx.getLockMgr().isMasterLocked(LockObjectEnum.CATALOG_ENUM, id);
    }

    /** Removes the catalog with its items, attributes and versions (the delete job's work). */
    void delete() throws SQLException
    {
        GenCtgVerVersionTable.deleteByContainer(ctx, ContainerTypeEnum.CATALOG_ENUM.db, id);
        GenCtgCtgCatalogTable.delete(ctx, id);
    }

    public int getInheritanceKeyNodeId()
    {
        return inheritKeyNodeId;
    }

    public boolean isModifiable() throws AustinException
    {
        return isLatest() && !isLocked();
    }

    public java.util.ArrayList getCategoryTreeList() throws AustinException
    {
        java.util.ArrayList list = new java.util.ArrayList();
        if (getPrimaryCategoryTree() != null)
        {
            list.add(getPrimaryCategoryTree());
        }
        return list;
    }

    public java.util.ArrayList getCategoryTreeListIds() throws AustinException
    {
        java.util.ArrayList ids = new java.util.ArrayList();
        if (ctrId > 0)
        {
            ids.add(Integer.valueOf(ctrId));
        }
        return ids;
    }

    public ICategoryTree getCategoryTree(int id) throws AustinException
    {
        return (id == ctrId) ? getPrimaryCategoryTree() : null;
    }

    public com.ibm.ccd.content.interfaces.IItem getItemById(int itemId) throws AustinException
    {
        try
        {
            common.gendb.GenCtgItmItem row = common.gendb.GenCtgItmItemTable.getById(ctx, itemId);
            return (row == null || row.getCatalogId() != id) ? null : new Item(ctx, row);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    public com.ibm.ccd.content.interfaces.IItem newItem()
    {
        return new Item(ctx, this);
    }
}
