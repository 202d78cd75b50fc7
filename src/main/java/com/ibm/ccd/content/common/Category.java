package com.ibm.ccd.content.common;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ibm.ccd.content.interfaces.ICategory;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.element.common.AbstractEntry;
import com.ibm.ccd.element.interfaces.IContainer;
import com.ibm.ccd.element.interfaces.IEntry;
import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.element.interfaces.ISpec;
import com.ibm.ccd.element.interfaces.IUnique;

import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenCtgCabCategoryAttributes;
import common.gendb.GenCtgCabCategoryAttributesTable;
import common.gendb.GenCtgCatCategory;
import common.gendb.GenCtgCatCategoryTable;
import common.gendb.GenCtgCisCategoryItemSpec;
import common.gendb.GenCtgCisCategoryItemSpecTable;
import common.gendb.GenTable;
import common.util.ArraySet;
import common.util.MultiTypeList;
import common.util.StringUtils;

/**
 * A category of a hierarchy (a row of tctg_cat_category): its name, code, parent and children,
 * the values of the hierarchy's spec attributes (tctg_cab_category_attributes) and the item specs
 * it gives the items of catalogs (tctg_cis_category_item_spec). A new category gets its id when
 * made and is stored, like changes marked on a stored one, by the hierarchy's toDB.
 */
public class Category implements ICategory, IUnique, com.ibm.ccd.element.interfaces.INamed
{
    private final transient AustinContext ctx;
    private final ICategoryTree tree;
    private int id;
    private String name;
    private String code;
    private Integer parentId;
    private boolean isNew;
    /** Node id to value, read on first use. */
    private Map<Integer, String> values;
    /** Item spec id to the catalog ids (Integer), read on first use. */
    private Map<Integer, ArrayList> itemSpecs;

    Category(AustinContext ctx, ICategoryTree tree, GenCtgCatCategory row)
    {
        this.ctx = ctx;
        this.tree = tree;
        this.id = row.getId();
        this.name = row.getName();
        this.code = row.getCode();
        this.parentId = row.getParentId();
    }

    /** A new category of the hierarchy, with a new id, not yet stored. */
    Category(AustinContext ctx, ICategoryTree tree, String name, String code) throws SQLException
    {
        this.ctx = ctx;
        this.tree = tree;
        this.id = GenTable.nextId(ctx, "seq_ctg_cat");
        this.name = name;
        this.code = code;
        this.isNew = true;
        this.values = new LinkedHashMap<Integer, String>();
        this.itemSpecs = new LinkedHashMap<Integer, ArrayList>();
    }

    /** The root categories of the hierarchy, oldest first. */
    static List getRoots(AustinContext ctx, ICategoryTree tree) throws AustinException
    {
        try
        {
            return wrap(ctx, tree, GenCtgCatCategoryTable.getRoots(ctx, ((IUnique) tree).getId()));
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** Every category of the hierarchy, oldest first. */
    static List getAll(AustinContext ctx, ICategoryTree tree) throws AustinException
    {
        try
        {
            return wrap(ctx, tree, GenCtgCatCategoryTable.getByTree(ctx, ((IUnique) tree).getId()));
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** Stores a new category of the hierarchy under the parent (null for a root); returns its id. */
    static int insert(AustinContext ctx, ICategoryTree tree, Integer parentId, String name) throws SQLException
    {
        int id = GenTable.nextId(ctx, "seq_ctg_cat");
        GenCtgCatCategoryTable.insert(ctx, id, ctx.getCompanyId(), ((IUnique) tree).getId(), parentId, name, name);
        return id;
    }

    private static List wrap(AustinContext ctx, ICategoryTree tree, GenCtgCatCategory[] rows)
    {
        List list = new ArrayList();
        for (int i = 0; i < rows.length; i++)
        {
            list.add(new Category(ctx, tree, rows[i]));
        }
        return list;
    }

    /**
     * The full paths of the categories of the ids: for each category that exists the names from
     * the root down joined by the delimiter (without the root's name unless withRoot). Categories
     * keep one version, so every version reads the same paths.
     */
    public static ArrayList getFullPaths(AustinContext ctx, int versionId, MultiTypeList categoryIds, String delimiter, boolean withRoot)
        throws AustinException
    {
        ArrayList paths = new ArrayList();
        try
        {
            for (int i = 0; i < categoryIds.size(); i++)
            {
                List<String> names = namesFromRoot(ctx, categoryIds.getInt(i));
                if (!names.isEmpty())
                {
                    paths.add(join(names, delimiter, withRoot));
                }
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
        return paths;
    }

    /** The names of the stored category of the id and its parents, from the root down; empty for no category. */
    private static List<String> namesFromRoot(AustinContext ctx, int catId) throws SQLException
    {
        List<String> names = new ArrayList<String>();
        GenCtgCatCategory cat = GenCtgCatCategoryTable.getById(ctx, catId);
        // The count guards against a broken chain of parents.
        for (int depth = 0; cat != null && depth < 1000; depth++)
        {
            names.add(0, cat.getName());
            cat = (cat.getParentId() == null) ? null : GenCtgCatCategoryTable.getById(ctx, cat.getParentId().intValue());
        }
        return names;
    }

    private static String join(List<String> names, String delimiter, boolean withRoot)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = (withRoot || names.size() == 1) ? 0 : 1; i < names.size(); i++)
        {
            sb.append(sb.length() == 0 ? "" : delimiter).append(names.get(i));
        }
        return sb.toString();
    }

    /** The names from the root down to this category (a new one: its parent's, then its own). */
    private List<String> namesFromRoot() throws AustinException
    {
        try
        {
            List<String> names = (parentId == null) ? new ArrayList<String>() : namesFromRoot(ctx, parentId.intValue());
            names.add(StringUtils.checkString(name, ""));
            return names;
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    /** The stored name of the entry type (a category). */
    public String getType()
    {
        return common.enum_.gen.EntryTypeEnum.CATEGORY_ENUM.db;
    }

    /** The category's code, its name where it has none. */
    public String getPrimaryKey()
    {
        return StringUtils.isEmpty(code) ? name : code;
    }

    /** Names the category; a new category without a code takes the name as its code. */
    public void setName(String name)
    {
        this.name = name;
        if (isNew)
        {
            code = name;
        }
    }

    public ICategory getParent()
    {
        try
        {
            GenCtgCatCategory parent = (parentId == null) ? null : GenCtgCatCategoryTable.getById(ctx, parentId.intValue());
            return (parent == null) ? null : new Category(ctx, tree, parent);
        }
        catch (SQLException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** The parent's id, or null for a root. */
    Integer getParentId()
    {
        return parentId;
    }

    public List getChildren()
    {
        try
        {
            return wrap(ctx, tree, GenCtgCatCategoryTable.getChildren(ctx, id));
        }
        catch (SQLException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public ICategoryTree getCategoryTree()
    {
        return tree;
    }

    public int getCategoryTreeId()
    {
        return ((IUnique) tree).getId();
    }

    public IContainer getContainer()
    {
        return (IContainer) tree;
    }

    public String getPrettyName()
    {
        return name;
    }

    public java.util.HashMap getParents()
    {
        java.util.HashMap parents = new java.util.HashMap();
        ICategory parent = getParent();
        if (parent != null)
        {
            parents.put(Integer.toString(parent.getId()), parent);
        }
        return parents;
    }

    public ArrayList getFullPaths(String delimiter, boolean withRoot) throws AustinException
    {
        ArrayList paths = new ArrayList();
        paths.add(join(namesFromRoot(), delimiter, withRoot));
        return paths;
    }

    public List getFullDisplayPathsAndRawPathsSorted(String displayDelimiter, String rawDelimiter, String rawEscape) throws AustinException
    {
        List<String> names = namesFromRoot();
        StringBuilder display = new StringBuilder();
        StringBuilder raw = new StringBuilder();
        for (int i = 0; i < names.size(); i++)
        {
            String n = names.get(i);
            display.append(i == 0 ? "" : displayDelimiter).append(n);
            String rawName = (StringUtils.isEmpty(rawDelimiter) || rawDelimiter.equals(rawEscape)) ? n
                : n.replace(rawDelimiter, StringUtils.checkString(rawEscape, ""));
            raw.append(i == 0 ? "" : rawDelimiter).append(rawName);
        }
        List paths = new ArrayList();
        paths.add(new String[] {display.toString(), raw.toString()});
        Collections.sort(paths, new Comparator()
        {
            public int compare(Object a, Object b)
            {
                return ((String[]) a)[0].compareTo(((String[]) b)[0]);
            }
        });
        return paths;
    }

    public void addChild(ICategory child) throws AustinException
    {
        Category c = (Category) child;
        c.parentId = Integer.valueOf(id);
        c.markForPathUpdate(false);
    }

    public boolean isNewCategory()
    {
        return isNew;
    }

    public void markForAttribUpdate()
    {
        if (tree instanceof CategoryTree)
        {
            ((CategoryTree) tree).markForSave(this);
        }
    }

    public void markForPathUpdate(boolean withChildren)
    {
        markForAttribUpdate();
    }

    /** The clone gets a new id (and its name as code), and the values and item specs read so far, as a new category. */
    public void setIdForClone() throws AustinException
    {
        getValues();
        getItemSpecs();
        try
        {
            id = GenTable.nextId(ctx, "seq_ctg_cat");
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
        isNew = true;
        code = name;
    }

    /** Categories here inherit no values: every value shown is the category's own. */
    public void initInheritOveride()
    {
    }

    public String getAttributeValue(int nodeId) throws AustinException
    {
        return getValues().get(Integer.valueOf(nodeId));
    }

    public void setAttributeValue(int nodeId, String value) throws AustinException
    {
        if (value == null || value.length() == 0)
        {
            getValues().remove(Integer.valueOf(nodeId));
        }
        else
        {
            getValues().put(Integer.valueOf(nodeId), value);
        }
    }

    public Object getAttributeValueUsingPath(String path)
    {
        ISpec spec = tree.getSpec();
        INode node = (spec == null) ? null : spec.getINode(path);
        try
        {
            return (node == null) ? null : getAttributeValue(node.getId());
        }
        catch (AustinException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public ArraySet getUnionOfAttributes(IEntry other)
    {
        return AbstractEntry.unionOfAttributes(tree.getSpec(), this, other);
    }

    public ArrayList getCtgIdsForItemSpecId(int itemSpecId)
    {
        try
        {
            ArrayList ids = getItemSpecs().get(Integer.valueOf(itemSpecId));
            return (ids == null) ? new ArrayList() : new ArrayList(ids);
        }
        catch (AustinException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public void addItemSpecById(int itemSpecId, ArrayList catalogIds)
    {
        try
        {
            ArrayList ids = getItemSpecs().get(Integer.valueOf(itemSpecId));
            if (ids == null)
            {
                ids = new ArrayList();
                getItemSpecs().put(Integer.valueOf(itemSpecId), ids);
            }
            for (int i = 0; catalogIds != null && i < catalogIds.size(); i++)
            {
                if (!ids.contains(catalogIds.get(i)))
                {
                    ids.add(catalogIds.get(i));
                }
            }
        }
        catch (AustinException e)
        {
            throw new IllegalStateException(e);
        }
        markForAttribUpdate();
    }

    /**
     * The attributes whose values break their spec node's rules (INode), and a text naming the
     * problem where the category has no name; empty when the category may be stored.
     */
    List checkValues() throws AustinException
    {
        List problems = new ArrayList();
        if (StringUtils.isEmpty(name))
        {
            problems.add("Category name");
        }
        ISpec spec = tree.getSpec();
        if (spec == null)
        {
            return problems;
        }
        ArrayList ids = spec.getOrderedAttributeList();
        for (int i = 0; i < ids.size(); i++)
        {
            INode node = spec.getINode(StringUtils.checkInt(String.valueOf(ids.get(i)), -1));
            if (node != null && AbstractEntry.checkValue(node, StringUtils.checkString(getAttributeValue(node.getId()), "")) != null)
            {
                problems.add(node);
            }
        }
        return problems;
    }

    /** Stores the category (a new one, or its name, place, values and item specs). */
    void toDB() throws AustinException
    {
        try
        {
            Map<Integer, String> current = getValues();
            Map<Integer, ArrayList> specs = getItemSpecs();
            int ctrId = getCategoryTreeId();
            if (isNew)
            {
                GenCtgCatCategoryTable.insert(ctx, id, ctx.getCompanyId(), ctrId, parentId, name, code);
                isNew = false;
            }
            else
            {
                GenCtgCatCategoryTable.update(ctx, id, parentId, name, code);
                GenCtgCabCategoryAttributesTable.deleteByCategory(ctx, id);
                GenCtgCisCategoryItemSpecTable.deleteByCategory(ctx, id);
            }
            for (Map.Entry<Integer, String> e : current.entrySet())
            {
                GenCtgCabCategoryAttributesTable.insert(ctx, new GenCtgCabCategoryAttributes(ctx.getCompanyId(), ctrId, id,
                    e.getKey().intValue(), e.getValue()));
            }
            for (Map.Entry<Integer, ArrayList> e : specs.entrySet())
            {
                for (Object ctgId : e.getValue())
                {
                    GenCtgCisCategoryItemSpecTable.insert(ctx, new GenCtgCisCategoryItemSpec(id, e.getKey().intValue(),
                        StringUtils.checkInt(String.valueOf(ctgId), -1)));
                }
            }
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
                for (GenCtgCabCategoryAttributes a : GenCtgCabCategoryAttributesTable.getByCategory(ctx, id))
                {
                    values.put(Integer.valueOf(a.getNodeId()), a.getValue());
                }
            }
            catch (SQLException e)
            {
                values = null;
                throw new AustinException(e);
            }
        }
        return values;
    }

    private Map<Integer, ArrayList> getItemSpecs() throws AustinException
    {
        if (itemSpecs == null)
        {
            itemSpecs = new LinkedHashMap<Integer, ArrayList>();
            try
            {
                for (GenCtgCisCategoryItemSpec s : GenCtgCisCategoryItemSpecTable.getByCategory(ctx, id))
                {
                    ArrayList ids = itemSpecs.get(Integer.valueOf(s.getItemSpecId()));
                    if (ids == null)
                    {
                        ids = new ArrayList();
                        itemSpecs.put(Integer.valueOf(s.getItemSpecId()), ids);
                    }
                    ids.add(Integer.valueOf(s.getCatalogId()));
                }
            }
            catch (SQLException e)
            {
                itemSpecs = null;
                throw new AustinException(e);
            }
        }
        return itemSpecs;
    }
}
