package com.ibm.ccd.content.common;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import com.ibm.ccd.content.interfaces.ICategory;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.element.interfaces.IUnique;

import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenCtgCatCategory;
import common.gendb.GenCtgCatCategoryTable;
import common.gendb.GenTable;

/** A category of a hierarchy (a row of tctg_cat_category): its name, code, parent and children. */
public class Category implements ICategory
{
    private final transient AustinContext ctx;
    private final ICategoryTree tree;
    private final GenCtgCatCategory row;

    Category(AustinContext ctx, ICategoryTree tree, GenCtgCatCategory row)
    {
        this.ctx = ctx;
        this.tree = tree;
        this.row = row;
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

    public int getId()
    {
        return row.getId();
    }

    public String getName()
    {
        return row.getName();
    }

    public ICategory getParent()
    {
        try
        {
            GenCtgCatCategory parent = (row.getParentId() == null) ? null
                : GenCtgCatCategoryTable.getById(ctx, row.getParentId().intValue());
            return (parent == null) ? null : new Category(ctx, tree, parent);
        }
        catch (SQLException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public List getChildren()
    {
        try
        {
            return wrap(ctx, tree, GenCtgCatCategoryTable.getChildren(ctx, row.getId()));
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
}
