/*
 * Models one catalog or lookup table, either built fresh or loaded from its stored row together
 * with its attributes at one version. The primary hierarchy is held as ctrId. Secondary
 * hierarchies are values of the SECONDARY_CATEGORY_TREE_IDS attribute, which
 * getCategoryTreeListIds lists after the primary id. Links to other catalogs load lazily into
 * links and are rewritten by toDB only once that map exists. toDB and newChangeVersion take ids
 * from the same version sequence, so item changes and catalog saves share one numbering.
 */
package com.ibm.ccd.content.common;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.element.interfaces.IUnique;

import common.context.AustinContext;
import common.enum_.gen.CatalogAttributeEnum;
import common.enum_.gen.CatalogTypeEnum;
import common.enum_.gen.ContainerTypeEnum;
import common.enum_.gen.CtgVersionEnum;
import common.enum_.gen.LockObjectEnum;
import common.error.AustinException;
import common.gendb.GenCtgCaaCatalogAttribute;
import common.gendb.GenCtgCaaCatalogAttributeTable;
import common.gendb.GenCtgCtgCatalog;
import common.gendb.GenCtgCtgCatalogTable;
import common.gendb.GenCtgCgmCatalogCatalogMap;
import common.gendb.GenCtgCgmCatalogCatalogMapTable;
import common.gendb.GenCtgVerVersionTable;
import common.gendb.GenTable;
import common.locale.ResourceList;
import common.util.StringUtils;

/**
 * A catalog of items (rows of tctg_ctg_catalog, its attributes in tctg_caa_catalog_attribute):
 * built on a spec and a primary hierarchy. Saving a stored catalog closes its current rows and
 * writes new ones at a new version.
 */
public class Catalog extends Container implements ICatalog
{
    /**
     * Defaults to CATALOG, so a new catalog is not a lookup table until its type changes.
     */
    private CatalogTypeEnum type = CatalogTypeEnum.CATALOG_ENUM;
    /** The stored type where it is no CatalogTypeEnum (a lookup table's type). */
    private String otherType;
    /**
     * -1 means no primary hierarchy: toDB refuses to save while it is negative, and
     * getPrimaryCategoryTree and getCategoryTreeListIds use it only when above zero.
     */
    private int ctrId = -1;
    /**
     * Not serialized; getPrimaryCategoryTree reloads it from ctrId while it is null.
     */
    private transient ICategoryTree primaryTree;
    /**
     * -1 means none; hasInheritanceDefined counts only ids above zero.
     */
    private int inheritKeyNodeId = -1;
    /** Source node id to {destination catalog id, destination node id}: its attributes' links (null until read). */
    private java.util.Map<Integer, int[]> links;

    /** The attribute holding the ids of its secondary hierarchies, one value each. */
    static final String SECONDARY_CATEGORY_TREE_IDS = "SECONDARY_CATEGORY_TREE_IDS";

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
        // When the stored type name yields no enum, the raw string is kept so that getType still
        // writes it back unchanged.
        otherType = (type == null) ? row.getType() : null;
        specId = row.getSpecId();
        ctrId = row.getCategoryTreeId();
        objectGroupId = row.getObjectGroupId();
        displayAttrId = row.getDisplayAttrId();
        inheritKeyNodeId = row.getInheritKeyNodeId();
        this.versionId = versionId;
        // Attributes are read at the row's own version, so a catalog opened at an older version
        // shows that version's values.
        GenCtgCaaCatalogAttribute[] attrs = GenCtgCaaCatalogAttributeTable.getByCatalogVersion(ctx, id, versionId);
        for (int i = 0; i < attrs.length; i++)
        {
            // Values are appended, so a name stored in several rows, such as the secondary
            // hierarchy ids, becomes a list of values.
            addToAttributeValues(attrs[i].getName(), attrs[i].getValue());
        }
    }

    /** The stored name of its CatalogTypeEnum. */
    public String getType()
    {
        return (type == null) ? otherType : type.db;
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
        // A type kept only in otherType (type null) also counts as a lookup table.
        return type != CatalogTypeEnum.CATALOG_ENUM;
    }

    public boolean hasInheritanceDefined()
    {
        return inheritKeyNodeId > 0;
    }

    public ICategoryTree getPrimaryCategoryTree() throws AustinException
    {
        // Loaded once and cached; it stays null while ctrId is not positive.
        if (primaryTree == null && ctrId > 0)
        {
            primaryTree = ctx.getCatalogMgr().getCategoryTreeByIdVersion(ctrId, versionId);
        }
        return primaryTree;
    }

    public void setPrimaryCategoryTree(ICategoryTree tree)
    {
        primaryTree = tree;
        // Keeps ctrId in step with the tree, so toDB writes this tree's id and a null tree makes
        // toDB refuse to save.
        ctrId = (tree == null) ? -1 : ((IUnique) tree).getId();
    }

    public void toDB(int mode) throws AustinException
    {
        try
        {
            // Checked before any sequence value is taken, so a refused save consumes no ids.
            if (getSpec() == null || ctrId < 0)
            {
                throw new AustinException(ctx.getMessage(ResourceList.CATALOG_INFO_PROBLEM_CREATING_NEW_CATALOG).toString());
            }
            GenCtgCtgCatalog other = GenCtgCtgCatalogTable.getByName(ctx, companyId, name);
            // Names are unique per company across catalogs and lookup tables; a matching row
            // passes only when it is this catalog, so for a new catalog (id -1) any existing row
            // of that name is refused.
            if (other != null && other.getId() != id)
            {
                throw new AustinException(
                    ctx.getMessage(ResourceList.CATALOG_INFO_SELECT_DIFF_NAME_CURRENT_IN_USE_BY_CATALOG_OR_LOOKUP_TABLE).toString());
            }
            // One version id serves both as the point where old rows end and as the version of the
            // rows inserted below.
            int version = GenTable.nextId(ctx, "seq_ctg_ver");
            if (id < 0)
            {
                id = GenTable.nextId(ctx, "seq_ctg_ctg");
            }
            else
            {
                // An unsaved catalog has nothing to close; a stored one ends its current catalog
                // and attribute rows here before the new ones are inserted.
                GenCtgCtgCatalogTable.closeCurrent(ctx, id, version);
                GenCtgCaaCatalogAttributeTable.closeCurrent(ctx, id, version);
            }
            GenCtgCtgCatalogTable.insert(ctx, id, companyId, name, getType(), specId, ctrId, objectGroupId, displayAttrId,
                inheritKeyNodeId, version);
            // Each value of each attribute becomes its own row; for example, secondary hierarchy
            // ids "12" and "15" give two SECONDARY_CATEGORY_TREE_IDS rows.
            for (Iterator it = attributes.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry e = (Map.Entry) it.next();
                for (Iterator v = ((List) e.getValue()).iterator(); v.hasNext();)
                {
                    GenCtgCaaCatalogAttributeTable.insert(ctx, companyId, id, (String) e.getKey(), (String) v.next(), version);
                }
            }
            // A null map was never read or changed, so the stored links are left as they are;
            // otherwise every current link row ends and the whole map is written again.
            if (links != null)
            {
                GenCtgCgmCatalogCatalogMapTable.closeCurrent(ctx, id, version);
                for (Map.Entry<Integer, int[]> link : links.entrySet())
                {
                    GenCtgCgmCatalogCatalogMapTable.insert(ctx, new GenCtgCgmCatalogCatalogMap(companyId, id, link.getKey().intValue(),
                        link.getValue()[0], link.getValue()[1], version));
                }
            }
            // Records the save as an unnamed MANUAL_MODIFICATIONS version of this catalog.
            GenCtgVerVersionTable.insert(ctx, version, companyId, ContainerTypeEnum.CATALOG_ENUM.db, id, null,
                CtgVersionEnum.MANUAL_MODIFICATIONS_ENUM.db);
            // The object now stands for the current rows, so later reads of hierarchies and items
            // use the latest data.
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
        // Draws from the same sequence as toDB, so item changes and catalog saves are ordered on
        // one version line.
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
        // The version entries go first, then the catalog row.
        GenCtgVerVersionTable.deleteByContainer(ctx, ContainerTypeEnum.CATALOG_ENUM.db, id);
        GenCtgCtgCatalogTable.delete(ctx, id);
    }

    public int getInheritanceKeyNodeId()
    {
        return inheritKeyNodeId;
    }

    public boolean isModifiable() throws AustinException
    {
        // A catalog read at an older version, or locked by anyone, is read-only.
        return isLatest() && !isLocked();
    }

    public java.util.ArrayList getCategoryTreeList() throws AustinException
    {
        java.util.ArrayList list = new java.util.ArrayList();
        java.util.ArrayList ids = getCategoryTreeListIds();
        for (int i = 0; i < ids.size(); i++)
        {
            // Ids are held as strings; an id whose hierarchy comes back null is left out of the
            // list.
            ICategoryTree tree = getCategoryTree(Integer.parseInt((String) ids.get(i)));
            if (tree != null)
            {
                list.add(tree);
            }
        }
        return list;
    }

    public java.util.ArrayList getCategoryTreeListIds() throws AustinException
    {
        java.util.ArrayList ids = new java.util.ArrayList();
        // The primary hierarchy always comes first when set.
        if (ctrId > 0)
        {
            ids.add(Integer.toString(ctrId));
        }
        java.util.ArrayList secondary = getAttributeValues(SECONDARY_CATEGORY_TREE_IDS);
        for (int i = 0; secondary != null && i < secondary.size(); i++)
        {
            // Non-numeric values become -1 and are dropped, and repeats are skipped; for example,
            // primary 7 with values "7", "12" and "x" gives ["7", "12"].
            int id = StringUtils.checkInt((String) secondary.get(i), -1);
            if (id > 0 && !ids.contains(Integer.toString(id)))
            {
                ids.add(Integer.toString(id));
            }
        }
        return ids;
    }

    public ICategoryTree getCategoryTree(int id) throws AustinException
    {
        if (id == ctrId)
        {
            return getPrimaryCategoryTree();
        }
        // A hierarchy that is not among the catalog's own gives null rather than being loaded;
        // others are loaded at the catalog's version.
        return getCategoryTreeListIds().contains(Integer.toString(id)) ? ctx.getCatalogMgr().getCategoryTreeByIdVersion(id, versionId) : null;
    }

    public void addToCategoryTreeList(ICategoryTree tree) throws AustinException
    {
        // Skips a tree that is already the primary or a listed secondary, so no id is stored
        // twice.
        if (tree != null && !getCategoryTreeListIds().contains(Integer.toString(tree.getId())))
        {
            addToAttributeValues(SECONDARY_CATEGORY_TREE_IDS, Integer.toString(tree.getId()));
        }
    }

    /** Takes a secondary hierarchy away; the primary one stays. */
    public void removeFromCategoryTreeList(ICategoryTree tree) throws AustinException
    {
        java.util.ArrayList secondary = getAttributeValues(SECONDARY_CATEGORY_TREE_IDS);
        if (tree != null && secondary != null)
        {
            secondary.remove(Integer.toString(tree.getId()));
        }
    }

    public boolean getOrdered()
    {
        // An absent attribute, or any value other than exactly "true", reads as unordered.
        return "true".equals(getAttributeValue(CatalogAttributeEnum.ORDERED_ENUM.db));
    }

    public void setOrdered(boolean ordered)
    {
        setAttributeValue(CatalogAttributeEnum.ORDERED_ENUM.db, Boolean.toString(ordered));
    }

    /** The links of its attributes: source node id to {destination catalog id, destination node id}, read on first use. */
    private java.util.Map<Integer, int[]> links() throws AustinException
    {
        if (links == null)
        {
            // Insertion order is kept, so toDB writes links in the order they were read or added.
            links = new java.util.LinkedHashMap<Integer, int[]>();
            // An unsaved catalog has no stored links, so it starts with an empty map.
            if (id > 0)
            {
                try
                {
                    // Reads the link rows valid at the catalog's version.
                    for (GenCtgCgmCatalogCatalogMap row : GenCtgCgmCatalogCatalogMapTable.getBySrcCtgId(ctx, companyId, id, versionId,
                        versionId))
                    {
                        links.put(Integer.valueOf(row.getSrcNodeId()), new int[] {row.getDstCtgId(), row.getDstNodeId()});
                    }
                }
                catch (SQLException e)
                {
                    throw new AustinException(e);
                }
            }
        }
        return links;
    }

    public void addLinkedCatalog(int dstCtgId, int srcNodeId, int dstNodeId) throws AustinException
    {
        // One link per source node: adding again for the same node replaces its destination.
        links().put(Integer.valueOf(srcNodeId), new int[] {dstCtgId, dstNodeId});
    }

    public void deleteLinkedCatalog(int srcNodeId) throws AustinException
    {
        // Because links() makes the map non-null, the removal reaches the database at the next
        // toDB.
        links().remove(Integer.valueOf(srcNodeId));
    }

    /** Its secondary hierarchies and the ordered flag are the program's own attributes. */
    public boolean isSystemAttribute(String name)
    {
        return super.isSystemAttribute(name) || SECONDARY_CATEGORY_TREE_IDS.equals(name)
            || CatalogAttributeEnum.ORDERED_ENUM.db.equals(name);
    }

    public com.ibm.ccd.content.interfaces.IItem getItemById(int itemId) throws AustinException
    {
        try
        {
            if (!isLatest())
            {
                // the item as it was at the version the catalog was read at
                common.gendb.GenCtgItmItem row = common.gendb.GenCtgItmItemTable.getByIdVersion(ctx, itemId, versionId);
                // A row of another catalog gives null, so an item id cannot reach across catalogs.
                return (row == null || row.getCatalogId() != id) ? null : new Item(ctx, row, versionId);
            }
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
        // The new item is bound to this catalog but not stored.
        return new Item(ctx, this);
    }
}
