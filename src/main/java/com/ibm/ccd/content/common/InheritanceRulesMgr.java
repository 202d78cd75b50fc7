package com.ibm.ccd.content.common;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.element.common.AttrGroup;
import com.ibm.ccd.element.common.InheritanceRule;
import com.ibm.ccd.element.interfaces.IContainer;
import com.ibm.ccd.element.interfaces.INamed;
import com.ibm.ccd.element.interfaces.ISpec;

import common.context.AustinContext;
import common.enum_.gen.ContainerTypeEnum;
import common.error.AustinException;
import common.gendb.GenCtgAgdAttrGroupDetail;
import common.gendb.GenCtgAgdAttrGroupDetailTable;
import common.gendb.GenCtgCtgCatalog;
import common.gendb.GenCtgCtgCatalogTable;
import common.gendb.GenCtgIhrInheritanceRule;
import common.gendb.GenCtgIhrInheritanceRuleTable;
import common.util.IdName;

/**
 * The inheritance rules of the context's company (AustinContext.getInheritanceRulesMgr): rules by
 * id or name, the containers a source may inherit from and the attribute collections a container's
 * rules may name. Rules are not versioned: the versions callers ask for read the current rule.
 */
public class InheritanceRulesMgr
{
    /** True where the install turns inheritance off (setting inheritance_disabled). */
    public static boolean inheritanceDisabled = "true".equalsIgnoreCase(common.util.Configuration.getValue("inheritance_disabled", "false"));

    private final AustinContext ctx;

    public InheritanceRulesMgr(AustinContext ctx)
    {
        this.ctx = ctx;
    }

    /** The rule of the id (the version is not used), or null. */
    public InheritanceRule getInheritanceRuleById(int ruleId, int versionId) throws AustinException
    {
        try
        {
            GenCtgIhrInheritanceRule row = GenCtgIhrInheritanceRuleTable.getById(ctx, ctx.getCompanyId(), ruleId);
            return (row == null) ? null : InheritanceRule.read(ctx, row);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The rule of the name (the version is not used), or null. */
    public InheritanceRule getInheritanceRuleByName(String name, int versionId) throws AustinException
    {
        try
        {
            GenCtgIhrInheritanceRule row = GenCtgIhrInheritanceRuleTable.getByName(ctx, ctx.getCompanyId(), name);
            return (row == null) ? null : InheritanceRule.read(ctx, row);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The company's rules by name; with a source container given (id not -1) only that container's. */
    public List getRules(ContainerTypeEnum sourceType, int sourceId) throws AustinException
    {
        try
        {
            GenCtgIhrInheritanceRule[] rows = (sourceId == -1) ? GenCtgIhrInheritanceRuleTable.getByCompany(ctx, ctx.getCompanyId())
                : GenCtgIhrInheritanceRuleTable.getBySource(ctx, ctx.getCompanyId(), sourceType.db, sourceId);
            List rules = new ArrayList();
            for (int i = 0; i < rows.length; i++)
            {
                rules.add(InheritanceRule.read(ctx, rows[i]));
            }
            return rules;
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** Deletes the company's rule of the id with its targets and collections. */
    public void deleteRule(int ruleId) throws AustinException
    {
        try
        {
            GenCtgIhrInheritanceRuleTable.delete(ctx, ctx.getCompanyId(), ruleId);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /**
     * The containers a catalog may inherit from, rows ["CATALOG|id" or "CATEGORY_TREE|id", label]:
     * the company's other catalogs of the same spec, then the catalog's hierarchies. A hierarchy
     * inherits along its own categories, so it has no targets (empty).
     */
    public String[][] getContainerTargets(IContainer container) throws AustinException
    {
        List rows = new ArrayList();
        if (container.getContainerType() != ContainerTypeEnum.CATALOG_ENUM)
        {
            return new String[0][];
        }
        ICatalog catalog = (ICatalog) container;
        int specId = (catalog.getSpec() == null) ? -1 : catalog.getSpec().getId();
        try
        {
            GenCtgCtgCatalog[] all = GenCtgCtgCatalogTable.getByCompany(ctx, ctx.getCompanyId());
            for (int i = 0; i < all.length; i++)
            {
                if (all[i].getId() != catalog.getId() && "CATALOG".equals(all[i].getType()) && all[i].getSpecId() == specId)
                {
                    rows.add(new String[] {ContainerTypeEnum.CATALOG_ENUM.db + "|" + all[i].getId(), all[i].getName() + " (Catalog)"});
                }
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
        ArrayList trees = catalog.getCategoryTreeList();
        for (int i = 0; i < trees.size(); i++)
        {
            ICategoryTree tree = (ICategoryTree) trees.get(i);
            rows.add(new String[] {ContainerTypeEnum.CATEGORY_TREE_ENUM.db + "|" + tree.getId(), ((INamed) tree).getName() + " (Hierarchy)"});
        }
        return (String[][]) rows.toArray(new String[rows.size()][]);
    }

    /** The company's attribute collections (IdName, by name) that hold attributes of the container's spec. */
    public static Set getContainerAttrGroupsForInheritance(AustinContext ctx, IContainer container) throws AustinException
    {
        ISpec spec = (container instanceof ICatalog) ? ((ICatalog) container).getSpec() : ((ICategoryTree) container).getSpec();
        Set groups = new LinkedHashSet();
        if (spec == null)
        {
            return groups;
        }
        AttrGroup[] all = AttrGroup.getAll(ctx, null);
        try
        {
            for (int i = 0; i < all.length; i++)
            {
                GenCtgAgdAttrGroupDetail[] nodes = GenCtgAgdAttrGroupDetailTable.getByGroup(ctx, all[i].getId());
                for (int j = 0; j < nodes.length; j++)
                {
                    if (nodes[j].getSpecId() == spec.getId())
                    {
                        groups.add(new IdName(all[i].getId(), all[i].getName()));
                        break;
                    }
                }
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
        return groups;
    }
}
