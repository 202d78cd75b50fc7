package com.ibm.ccd.content.common;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.element.interfaces.ISpec;

import common.context.AustinContext;
import common.enum_.gen.CategoryTreeAttributeEnum;
import common.enum_.gen.CategoryTreeTypeEnum;
import common.enum_.gen.ContainerTypeEnum;
import common.enum_.gen.CtgVersionEnum;
import common.enum_.gen.LockObjectEnum;
import common.enum_.gen.SaveEventTypeEnum;
import common.error.AustinException;
import common.gendb.GenCtgCtaCategTreeAttribute;
import common.gendb.GenCtgCtaCategTreeAttributeTable;
import common.gendb.GenCtgCtgCatalog;
import common.gendb.GenCtgCtgCatalogTable;
import common.gendb.GenCtgCtrCategoryTree;
import common.gendb.GenCtgCtrCategoryTreeTable;
import common.gendb.GenCtgVerVersionTable;
import common.gendb.GenTable;
import common.locale.ResourceList;
import common.gendb.GenCtgCatCategory;
import common.gendb.GenCtgCatCategoryTable;
import common.util.StringUtils;

/**
 * A hierarchy (category tree) of a company: its categories form paths from a root category down.
 * Its rows are tctg_ctr_category_tree, its categories tctg_cat_category and its attributes
 * tctg_cta_categ_tree_attribute (versioned); the category rows keep one version.
 */
public class CategoryTree extends Container implements ICategoryTree
{
    private CategoryTreeTypeEnum type = CategoryTreeTypeEnum.CATEGORY_TREE_ENUM;
    private int pathAttrId = -1;
    private boolean newRootCategory;
    /** The categories to store with the next toDB (new ones, and those marked changed), in the order marked. */
    private transient java.util.LinkedHashMap<Integer, Category> pending = new java.util.LinkedHashMap<Integer, Category>();

    /** A new hierarchy of the context's company, not yet stored. */
    public CategoryTree(AustinContext ctx)
    {
        super(ctx);
    }

    /** The hierarchy of the row, with its attributes at the version. */
    CategoryTree(AustinContext ctx, GenCtgCtrCategoryTree row, int versionId) throws SQLException
    {
        super(ctx);
        id = row.getId();
        companyId = row.getCompanyId();
        name = row.getName();
        type = CategoryTreeTypeEnum.getEnumFromDbName(row.getType());
        objectGroupId = row.getObjectGroupId();
        specId = row.getSpecId();
        displayAttrId = row.getDisplayAttrId();
        pathAttrId = row.getPathAttrId();
        this.versionId = versionId;
        GenCtgCtaCategTreeAttribute[] attrs = GenCtgCtaCategTreeAttributeTable.getByTreeVersion(ctx, id, versionId);
        for (int i = 0; i < attrs.length; i++)
        {
            addToAttributeValues(attrs[i].getName(), attrs[i].getValue());
        }
    }

    /** The stored name of its CategoryTreeTypeEnum. */
    public String getType()
    {
        return (type == null) ? null : type.db;
    }

    public ContainerTypeEnum getContainerType()
    {
        return ContainerTypeEnum.CATEGORY_TREE_ENUM;
    }

    public void setCategoryTreeTypeEnum(CategoryTreeTypeEnum type)
    {
        this.type = (type == null) ? CategoryTreeTypeEnum.CATEGORY_TREE_ENUM : type;
    }

    public INode getPathAttribute()
    {
        ISpec s = getSpec();
        INode node = (s == null || pathAttrId <= 0) ? null : s.getINode(pathAttrId);
        return (node != null) ? node : getDisplayAttribute();
    }

    public void setPathAttribute(INode node)
    {
        pathAttrId = (node == null) ? -1 : node.getId();
    }

    public void setInheritanceOption(String option)
    {
        setInheritanceOption("true".equalsIgnoreCase(option) || "Y".equalsIgnoreCase(option));
    }

    public void setInheritanceOption(boolean option)
    {
        setAttributeValue(CategoryTreeAttributeEnum.INHERITANCE_ON_ENUM.db, option ? "Y" : "");
    }

    public void setNewRootCategory()
    {
        newRootCategory = true;
    }

    public boolean itemsOnlyOnLeaves()
    {
        return "Y".equals(getAttributeValue(ITEMS_ONLY_ON_LEAVES));
    }

    public void itemsOnlyOnLeaves(boolean only)
    {
        setAttributeValue(ITEMS_ONLY_ON_LEAVES, only ? "Y" : "");
    }

    public void toDB(int mode, List errors, SaveEventTypeEnum event) throws AustinException
    {
        if (StringUtils.isEmpty(name))
        {
            errors.add(ctx.getMessage(ResourceList.CATEGORY_ERROR_HIERARCHY_NAME_IS_EMPTY).toString());
            return;
        }
        try
        {
            GenCtgCtrCategoryTree other = GenCtgCtrCategoryTreeTable.getByName(ctx, companyId, name);
            if (other != null && other.getId() != id)
            {
                throw new AustinException(ctx.getMessage(ResourceList.CATALOG_ERROR_DUPLICATE_CATEGORY_TREE_NAME, null));
            }
            int version = GenTable.nextId(ctx, "seq_ctg_ver");
            if (id < 0)
            {
                id = GenTable.nextId(ctx, "seq_ctg_ctr");
                GenCtgCtrCategoryTreeTable.insert(ctx, id, companyId, name, getType(), objectGroupId, specId, displayAttrId, pathAttrId);
                GenCtgVerVersionTable.insert(ctx, version, companyId, ContainerTypeEnum.CATEGORY_TREE_ENUM.db, id, null,
                    CtgVersionEnum.MANUAL_MODIFICATIONS_ENUM.db);
                if (newRootCategory)
                {
                    Category.insert(ctx, this, null, name);
                    newRootCategory = false;
                }
            }
            else
            {
                GenCtgCtrCategoryTreeTable.update(ctx, id, name, objectGroupId, specId, displayAttrId, pathAttrId);
            }
            GenCtgCtaCategTreeAttributeTable.closeCurrent(ctx, id, version);
            for (Iterator it = attributes.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry e = (Map.Entry) it.next();
                for (Iterator v = ((List) e.getValue()).iterator(); v.hasNext();)
                {
                    GenCtgCtaCategTreeAttributeTable.insert(ctx, companyId, id, (String) e.getKey(), (String) v.next(), version);
                }
            }
            versionId = LATEST;
            storePending(errors);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /**
     * Stores the marked categories; one whose values break their rules is not stored, its refused
     * attributes (INode, or the text naming what it lacks) go into errors.
     */
    private void storePending(List errors) throws AustinException
    {
        for (Category c : new ArrayList<Category>(pending().values()))
        {
            List problems = c.checkValues();
            if (!problems.isEmpty())
            {
                errors.addAll(problems);
                continue;
            }
            c.toDB();
            pending().remove(Integer.valueOf(c.getId()));
        }
    }

    private java.util.LinkedHashMap<Integer, Category> pending()
    {
        if (pending == null)
        {
            pending = new java.util.LinkedHashMap<Integer, Category>();
        }
        return pending;
    }

    /** Marks the category to be stored by the next toDB. */
    void markForSave(Category category)
    {
        pending().put(Integer.valueOf(category.getId()), category);
    }

    /** Forgets the changes to categories not stored by toDB (marked, new ones). */
    public void rollback()
    {
        pending().clear();
    }

    public com.ibm.ccd.content.interfaces.ICategory newCategory(String name, String code) throws AustinException
    {
        try
        {
            return new Category(ctx, this, name, code);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    public com.ibm.ccd.element.interfaces.ITrigoObjectSet getCategorySet() throws AustinException
    {
        return new CategorySet(Category.getAll(ctx, this));
    }

    /** Null where no catalog is built on the hierarchy; else the message naming those catalogs. */
    public String checkIfCanDelete(int mode) throws AustinException
    {
        try
        {
            GenCtgCtgCatalog[] ctgs = GenCtgCtgCatalogTable.getByCategoryTree(ctx, id);
            if (ctgs.length == 0)
            {
                return null;
            }
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < ctgs.length; i++)
            {
                names.append(i == 0 ? "" : ", ").append(ctgs[i].getName());
            }
            return ctx.getMessage(ResourceList.CATEGORY_ERROR_TREE_ALREADY_IN_USE).toString() + ": " + names;
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    public boolean isLocked() throws AustinException
    {
        return ctx.getLockMgr().isMasterLocked(LockObjectEnum.CATEGORY_TREE_ENUM, id);
    }

    public List getRootCategories() throws AustinException
    {
        return Category.getRoots(ctx, this);
    }

    /** Removes the hierarchy with its categories, attributes and versions (the delete job's work). */
    void delete() throws SQLException
    {
        GenCtgCtaCategTreeAttributeTable.deleteByTree(ctx, id);
        GenCtgVerVersionTable.deleteByContainer(ctx, ContainerTypeEnum.CATEGORY_TREE_ENUM.db, id);
        GenCtgCtrCategoryTreeTable.delete(ctx, id);
    }

    /**
     * The paths of the categories whose ids (as text) are given, one String[] { display path, raw
     * path } for each category that exists, in the order of the ids; ids of no category are left
     * out. The display path joins the names from the root down with displayDelimiter, the raw path
     * with rawDelimiter; a rawDelimiter inside a name is written as rawEscape there. The hierarchies
     * keep one version, so every version id reads the same paths.
     */
    public static List getDisplayPathsForCategories(AustinContext ctx, List categoryIds, int versionId, String displayDelimiter,
        String rawDelimiter, String rawEscape) throws SQLException
    {
        List paths = new ArrayList();
        for (Object id : categoryIds)
        {
            int catId = StringUtils.checkInt(String.valueOf(id), -1);
            GenCtgCatCategory cat = (catId < 0) ? null : GenCtgCatCategoryTable.getById(ctx, catId);
            if (cat == null)
            {
                continue;
            }
            List<String> names = new ArrayList<String>();
            // Walks up to the root; a category is never its own ancestor, and the count guards a broken chain.
            for (int depth = 0; cat != null && depth < 1000; depth++)
            {
                names.add(0, cat.getName());
                cat = (cat.getParentId() == null) ? null : GenCtgCatCategoryTable.getById(ctx, cat.getParentId().intValue());
            }
            StringBuilder display = new StringBuilder();
            StringBuilder raw = new StringBuilder();
            for (int i = 0; i < names.size(); i++)
            {
                String name = names.get(i);
                display.append(i == 0 ? "" : displayDelimiter).append(name);
                String rawName = (StringUtils.isEmpty(rawDelimiter) || rawDelimiter.equals(rawEscape)) ? name
                    : name.replace(rawDelimiter, StringUtils.checkString(rawEscape, ""));
                raw.append(i == 0 ? "" : rawDelimiter).append(rawName);
            }
            paths.add(new String[] { display.toString(), raw.toString() });
        }
        return paths;
    }

    public com.ibm.ccd.content.interfaces.ICategoryTreeMap getCategoryTreeMap(ICategoryTree dst) throws AustinException
    {
        return new CategoryTreeMap(ctx, id, dst.getId());
    }

    public boolean isModifiable() throws AustinException
    {
        return isLatest() && !isLocked();
    }

    public com.ibm.ccd.content.interfaces.ICategory getCategory(int categoryId) throws AustinException
    {
        Category marked = pending().get(Integer.valueOf(categoryId));
        if (marked != null)
        {
            return marked;
        }
        try
        {
            common.gendb.GenCtgCatCategory row = common.gendb.GenCtgCatCategoryTable.getById(ctx, categoryId);
            if (row == null || row.getCategoryTreeId() != id)
            {
                throw new AustinException("No category " + categoryId + " in the hierarchy " + id);
            }
            return new Category(ctx, this, row);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    public com.ibm.ccd.content.interfaces.ICategory getRootCategory() throws AustinException
    {
        List roots = getRootCategories();
        return roots.isEmpty() ? null : (com.ibm.ccd.content.interfaces.ICategory) roots.get(0);
    }
}
