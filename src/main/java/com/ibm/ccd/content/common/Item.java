package com.ibm.ccd.content.common;


import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ICategory;
import com.ibm.ccd.content.interfaces.IItem;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.element.common.AbstractEntry;
import com.ibm.ccd.element.common.AttrValue;
import com.ibm.ccd.element.common.DbEntryToEntryMap;
import com.ibm.ccd.element.common.InheritanceRule;
import com.ibm.ccd.element.interfaces.IContainer;
import com.ibm.ccd.element.interfaces.IEntry;
import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.element.interfaces.ISpec;

import common.context.AustinContext;
import common.db.Query;
import common.enum_.gen.ContainerTypeEnum;
import common.enum_.gen.MapTypeEnum;
import common.error.AustinException;
import common.gendb.GenCtgAgdAttrGroupDetail;
import common.gendb.GenCtgAgdAttrGroupDetailTable;
import common.gendb.GenCtgIcmItemCategoryMap;
import common.gendb.GenCtgIcmItemCategoryMapTable;
import common.gendb.GenCtgItaItemAttributes;
import common.gendb.GenCtgItaItemAttributesTable;
import common.gendb.GenCtgItmItem;
import common.gendb.GenCtgItmItemTable;
import common.gendb.GenTable;
import common.util.ArraySet;

/**
 * An item of a catalog (a row of tctg_itm_item), known by its primary key, with the values of its
 * attributes by spec node id (tctg_ita_item_attributes) and the categories it is in
 * (tctg_icm_item_category_map). A new item (id -1) is stored by toDB.
 */
public class Item extends com.ibm.ccd.element.common.AbstractEntry implements IItem
{
    private final transient AustinContext ctx;
    private GenCtgItmItem row;
    private int id;
    private final int catalogId;
    /** The catalog of a new item, which may not be stored (read by id otherwise). */
    private transient ICatalog catalog;
    private String primaryKey;
    /** Node id to value, read on first use. */
    private Map<Integer, String> values;
    /** Its categories (DbEntryToEntryMap), read on first use. */
    private ArrayList<DbEntryToEntryMap> maps;
    /** The version of its catalog it was read at (999999999 the current one). */
    private int versionId = Container.LATEST;
    /** Node id to the value it inherits, read on first use for the inheritance key inheritedKey. */
    private Map<Integer, String> inherited;
    private String inheritedKey;

    Item(AustinContext ctx, GenCtgItmItem row)
    {
        this.ctx = ctx;
        this.row = row;
        this.id = row.getId();
        this.catalogId = row.getCatalogId();
        this.primaryKey = row.getPrimaryKey();
    }

    /** The item as its rows were at the version of its catalog. */
    Item(AustinContext ctx, GenCtgItmItem row, int versionId)
    {
        this(ctx, row);
        this.versionId = versionId;
    }

    /** A new item of the catalog, not yet stored. */
    Item(AustinContext ctx, ICatalog catalog)
    {
        this.ctx = ctx;
        this.id = -1;
        this.catalogId = catalog.getId();
        this.catalog = catalog;
        this.values = new LinkedHashMap<Integer, String>();
        this.maps = new ArrayList<DbEntryToEntryMap>();
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getPrimaryKey()
    {
        return primaryKey;
    }

    public int getCatalogId()
    {
        return catalogId;
    }

    public ICatalog getCatalog()
    {
        if (catalog != null)
        {
            return catalog;
        }
        try
        {
            return ctx.getCatalogMgr().getCatalogById(catalogId);
        }
        catch (AustinException e)
        {
            return null;
        }
    }

    /** The value of the attribute (spec node id): its own, else the one it inherits, or null. */
    public String getAttributeValue(int nodeId) throws AustinException
    {
        String own = getValues().get(Integer.valueOf(nodeId));
        return (own != null) ? own : getInherited().get(Integer.valueOf(nodeId));
    }

    /** Sets the value of the attribute (spec node id); null or "" removes it, as does the inherited value where it has none of its own. */
    public void setAttributeValue(int nodeId, String value) throws AustinException
    {
        if (value == null || value.length() == 0
            || (!getValues().containsKey(Integer.valueOf(nodeId)) && value.equals(getInherited().get(Integer.valueOf(nodeId)))))
        {
            getValues().remove(Integer.valueOf(nodeId));
        }
        else
        {
            getValues().put(Integer.valueOf(nodeId), value);
        }
    }

    /** Sets the value of the attribute (spec node id) as entered; an empty value removes it. */
    public void setAttributeValue(int nodeId, AttrValue value) throws AustinException
    {
        setAttributeValue(nodeId, (value == null) ? null : value.getValue());
    }

    /** Sets the value of the attribute at the spec path; a path of no attribute is ignored. */
    public void setAttributeValueUsingPath(String path, String value) throws AustinException
    {
        INode node = getSpec().getINode(path);
        if (node != null)
        {
            setAttributeValue(node.getId(), value);
        }
    }

    /** The value of the attribute at the spec path, or null. */
    public Object getAttributeValueUsingPath(String path)
    {
        INode node = getSpec().getINode(path);
        try
        {
            return (node == null) ? null : getAttributeValue(node.getId());
        }
        catch (AustinException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public INode getNode(int nodeId)
    {
        return getSpec().getINode(nodeId);
    }

    public ArrayList getOrderedAttributeList()
    {
        return getSpec().getOrderedAttributeList();
    }

    /** The catalog's spec. */
    ISpec getSpec()
    {
        return getCatalog().getSpec();
    }

    public IContainer getContainer()
    {
        return (IContainer) getCatalog();
    }

    /** Names the item: the value of its primary key attribute (and so its primary key). */
    public void setName(String name)
    {
        INode pk = getSpec().getPrimaryKeyNode();
        try
        {
            if (pk != null)
            {
                setAttributeValue(pk.getId(), name);
            }
        }
        catch (AustinException e)
        {
            throw new IllegalStateException(e);
        }
        primaryKey = name;
    }

    /** The attributes (EntryNode) that this item or the other entry has a value for, in the order of this item's spec. */
    public ArraySet getUnionOfAttributes(IEntry other)
    {
        return AbstractEntry.unionOfAttributes(getSpec(), this, other);
    }

    /** The categories (ICategory) the item is in, of all hierarchies, in the order they were added. */
    public ArrayList getCategories() throws AustinException
    {
        ArrayList list = new ArrayList();
        for (DbEntryToEntryMap map : __getEEMs())
        {
            ICategoryTree tree = ctx.getCatalogMgr().getCategoryTreeById(map.getDstContainerId());
            list.add(tree.getCategory(map.getDstEntryId()));
        }
        return list;
    }

    public ArrayList getCategoryIdsForCategoryTreeId(int ctrId) throws AustinException
    {
        ArrayList ids = new ArrayList();
        for (DbEntryToEntryMap map : __getEEMs())
        {
            if (map.getDstContainerId() == ctrId)
            {
                ids.add(Integer.valueOf(map.getDstEntryId()));
            }
        }
        return ids;
    }

    /** Sets the primary key (the value of the spec's primary key attribute). */
    public void setPrimaryKey(String primaryKey)
    {
        this.primaryKey = primaryKey;
    }

    /** Puts the item into the category (of its hierarchy), once. */
    public void addToCategoryMapAndCCMCategories(ICategory category) throws AustinException
    {
        int ctrId = category.getCategoryTree().getId();
        for (DbEntryToEntryMap map : __getEEMs())
        {
            if (map.getDstContainerId() == ctrId && map.getDstEntryId() == category.getId())
            {
                return;
            }
        }
        int version = category.getCategoryTree().getVersionId();
        maps.add(new DbEntryToEntryMap(catalogId, id, -1, ctrId, category.getId(), version, version, MapTypeEnum.ICM_ENUM.db));
    }

    /** Its categories, as DbEntryToEntryMap. */
    public ArrayList<DbEntryToEntryMap> __getEEMs() throws AustinException
    {
        if (maps == null)
        {
            maps = new ArrayList<DbEntryToEntryMap>();
            try
            {
                for (GenCtgIcmItemCategoryMap m : GenCtgIcmItemCategoryMapTable.getByItemVersion(ctx, id, versionId))
                {
                    maps.add(new DbEntryToEntryMap(catalogId, id, m.getVersionId(), m.getCategoryTreeId(), m.getCategoryId(),
                        m.getVersionId(), m.getVersionId(), MapTypeEnum.ICM_ENUM.db));
                }
            }
            catch (SQLException e)
            {
                throw new AustinException(e);
            }
        }
        return maps;
    }

    /** A new item (id -1, not stored) with the same values and categories; with keepKey also the primary key. */
    public IItem cloneEntry(boolean keepKey) throws AustinException
    {
        Item copy = new Item(ctx, getCatalog());
        copy.values.putAll(getValues());
        copy.maps.addAll(__getEEMs());
        copy.primaryKey = keepKey ? primaryKey : null;
        return copy;
    }

    /** Starts an edit: the inherited values are read again. */
    public void initInheritOveride()
    {
        inherited = null;
    }

    /**
     * The values the current item inherits by the inheritance rules of its catalog (none where
     * inheritance_disabled is set): each attribute of a rule's collections takes the first value
     * along the rule's targets in order, the own value of the item of the same inheritance key (the
     * spec's primary key, see cat_create) in a target catalog, or of its category (or the nearest
     * parent with one) in a target hierarchy.
     */
    private Map<Integer, String> getInherited() throws AustinException
    {
        String key = primaryKey;
        if (inherited != null && key != null && key.equals(inheritedKey))
        {
            return inherited;
        }
        inherited = new HashMap<Integer, String>();
        inheritedKey = key;
        ICatalog ctg = getCatalog();
        if (key == null || ctg == null || !ctg.hasInheritanceDefined() || InheritanceRulesMgr.inheritanceDisabled || versionId != Container.LATEST)
        {
            return inherited;
        }
        try
        {
            for (Object r : ctx.getInheritanceRulesMgr().getRules(ContainerTypeEnum.CATALOG_ENUM, catalogId))
            {
                InheritanceRule rule = (InheritanceRule) r;
                Set<Integer> nodes = new HashSet<Integer>();
                for (Object g : rule.getAttrGroups())
                {
                    for (GenCtgAgdAttrGroupDetail d : GenCtgAgdAttrGroupDetailTable.getByGroup(ctx, Integer.parseInt((String) g)))
                    {
                        nodes.add(Integer.valueOf(d.getNodeId()));
                    }
                }
                for (Object o : rule.getTargets())
                {
                    InheritanceRule.InheritanceTarget t = (InheritanceRule.InheritanceTarget) o;
                    if (t.getContainerType() == ContainerTypeEnum.CATALOG_ENUM)
                    {
                        String[][] rows = (String[][]) new Query(ctx, "select ita_node_id, ita_value from tctg_itm_item, tctg_ita_item_attributes"
                            + " where itm_catalog_id = ? and itm_primary_key = ? and itm_next_version_id = 999999999 and ita_item_id = itm_id"
                            + " and ita_next_version_id = 999999999 order by itm_id", new Object[] {Integer.valueOf(t.getContainerId()), key}).execute();
                        for (String[] row : rows)
                        {
                            inherit(nodes, Integer.valueOf(row[0]), row[1]);
                        }
                        continue;
                    }
                    ICategoryTree tree = ctx.getCatalogMgr().getCategoryTreeById(t.getContainerId());
                    for (Object id : getCategoryIdsForCategoryTreeId(t.getContainerId()))
                    {
                        for (ICategory c = tree.getCategory(((Integer) id).intValue()); c != null; c = c.getParent())
                        {
                            for (Integer node : nodes)
                            {
                                inherit(nodes, node, c.getAttributeValue(node.intValue()));
                            }
                        }
                    }
                }
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
        return inherited;
    }

    private void inherit(Set<Integer> nodes, Integer node, String value)
    {
        if (nodes.contains(node) && value != null && value.length() > 0 && !inherited.containsKey(node))
        {
            inherited.put(node, value);
        }
    }

    /** Whether a selection's access control group lets the user see the item; no selection gives access here. */
    public boolean isAccessibleAfterFilteredWithSelectionACGs()
    {
        return false;
    }

    /**
     * Stores the item at the catalog's version: a new item gets its id; a stored one ends its
     * current rows and writes the new ones.
     */
    public void toDB() throws AustinException
    {
        try
        {
            Map<Integer, String> current = getValues();
            ArrayList<DbEntryToEntryMap> categories = __getEEMs();
            if (id < 0)
            {
                id = GenTable.nextId(ctx, "seq_ctg_itm");
            }
            else
            {
                // the rows the change replaces end at a version of the catalog; the new rows begin after it
                int ended = ((Catalog) getCatalog()).newChangeVersion();
                GenCtgItmItemTable.endCurrent(ctx, id, ended);
                GenCtgItaItemAttributesTable.endCurrent(ctx, id, ended);
                GenCtgIcmItemCategoryMapTable.endCurrent(ctx, id, ended);
            }
            int version = GenTable.nextId(ctx, "seq_ctg_ver");
            row = new GenCtgItmItem(id, ctx.getCompanyId(), catalogId, primaryKey, version);
            GenCtgItmItemTable.insert(ctx, row);
            for (Map.Entry<Integer, String> e : current.entrySet())
            {
                GenCtgItaItemAttributesTable.insert(ctx, new GenCtgItaItemAttributes(ctx.getCompanyId(), catalogId, id,
                    e.getKey().intValue(), e.getValue(), version));
            }
            for (DbEntryToEntryMap m : categories)
            {
                GenCtgIcmItemCategoryMapTable.insert(ctx, new GenCtgIcmItemCategoryMap(ctx.getCompanyId(), catalogId, id,
                    m.getDstContainerId(), m.getDstEntryId(), version));
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** Deletes the item: its rows, values and categories end at the catalog's latest version (they stay as history). */
    public void delete() throws AustinException
    {
        try
        {
            int version = ((Catalog) getCatalog()).newChangeVersion();
            GenCtgItmItemTable.endCurrent(ctx, id, version);
            GenCtgItaItemAttributesTable.endCurrent(ctx, id, version);
            GenCtgIcmItemCategoryMapTable.endCurrent(ctx, id, version);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    private Map<Integer, String> getValues() throws AustinException
    {
        if (values == null)
        {
            values = new LinkedHashMap<Integer, String>();
            try
            {
                for (GenCtgItaItemAttributes a : GenCtgItaItemAttributesTable.getByItemVersion(ctx, id, versionId))
                {
                    values.put(Integer.valueOf(a.getNodeId()), a.getValue());
                }
            }
            catch (SQLException e)
            {
                throw new AustinException(e);
            }
        }
        return values;
    }
}
