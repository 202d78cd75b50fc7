package com.ibm.ccd.element.common;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;

import common.context.AustinContext;
import common.enum_.gen.ContainerTypeEnum;
import common.enum_.gen.DatabaseActionEnum;
import common.error.AustinException;
import common.gendb.GenCtgIhdInheritanceDetail;
import common.gendb.GenCtgIhrInheritanceRule;
import common.gendb.GenCtgIhrInheritanceRuleTable;

/**
 * An inheritance rule: the entries of its source (a catalog or hierarchy) inherit the values of
 * the attributes of its attribute collections from its targets, tried in order (the path of the
 * inheritance): an item from the item of the same inheritance key in a target catalog, or from its
 * categories in a target hierarchy. A new rule has id -1 until toDB stores it.
 */
public class InheritanceRule implements Serializable
{
    /** A rule that cannot be stored as it is; its message says why. */
    public static class ValidationException extends AustinException
    {
        public ValidationException(String message)
        {
            super(message);
        }

        public String toString()
        {
            return getMessage();
        }
    }

    /** A target of the rule: a catalog or hierarchy. */
    public static class InheritanceTarget implements Serializable
    {
        private final int containerId;
        private final ContainerTypeEnum containerType;

        public InheritanceTarget(int containerId, ContainerTypeEnum containerType)
        {
            this.containerId = containerId;
            this.containerType = containerType;
        }

        public int getContainerId()
        {
            return containerId;
        }

        public ContainerTypeEnum getContainerType()
        {
            return containerType;
        }

        /** The name of the catalog or hierarchy. */
        public String getTargetName(AustinContext ctx) throws AustinException
        {
            return (containerType == ContainerTypeEnum.CATALOG_ENUM) ? ctx.getCatalogMgr().getCatalogNameById(containerId)
                : ctx.getCatalogMgr().getCategoryTreeNameById(containerId);
        }
    }

    private final transient AustinContext ctx;
    private int id = -1;
    private String name;
    private final int sourceId;
    private final ContainerTypeEnum sourceType;
    private final ArrayList targets = new ArrayList();
    private final ArrayList attrGroups = new ArrayList();

    /** A new rule of the source container. */
    public InheritanceRule(AustinContext ctx, String name, int sourceId, ContainerTypeEnum sourceType)
    {
        this.ctx = ctx;
        this.name = name;
        this.sourceId = sourceId;
        this.sourceType = sourceType;
    }

    /** The stored rule of the row, with its targets and collections. */
    public static InheritanceRule read(AustinContext ctx, GenCtgIhrInheritanceRule row) throws SQLException
    {
        InheritanceRule rule = new InheritanceRule(ctx, row.getName(), row.getSourceId(), ContainerTypeEnum.getEnumFromDbName(row.getSourceType()));
        rule.id = row.getId();
        GenCtgIhdInheritanceDetail[] targets = GenCtgIhrInheritanceRuleTable.getDetails(ctx, rule.id, GenCtgIhdInheritanceDetail.TARGET);
        for (int i = 0; i < targets.length; i++)
        {
            rule.addTarget(targets[i].getObjectId(), ContainerTypeEnum.getEnumFromDbName(targets[i].getObjectType()));
        }
        GenCtgIhdInheritanceDetail[] groups = GenCtgIhrInheritanceRuleTable.getDetails(ctx, rule.id, GenCtgIhdInheritanceDetail.GROUP);
        for (int i = 0; i < groups.length; i++)
        {
            rule.addGroup(groups[i].getObjectId());
        }
        return rule;
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public int getSourceId()
    {
        return sourceId;
    }

    public ContainerTypeEnum getSourceType()
    {
        return sourceType;
    }

    /** The targets (InheritanceTarget), in the order they are tried. */
    public ArrayList getTargets()
    {
        return targets;
    }

    /** The ids of the attribute collections, as texts. */
    public ArrayList getAttrGroups()
    {
        return attrGroups;
    }

    public void clearAllTargets()
    {
        targets.clear();
    }

    /** Adds the container after the other targets (once). */
    public void addTarget(int containerId, ContainerTypeEnum containerType)
    {
        for (int i = 0; i < targets.size(); i++)
        {
            InheritanceTarget t = (InheritanceTarget) targets.get(i);
            if (t.getContainerId() == containerId && t.getContainerType() == containerType)
            {
                return;
            }
        }
        targets.add(new InheritanceTarget(containerId, containerType));
    }

    public void clearAllGroups()
    {
        attrGroups.clear();
    }

    /** Adds the attribute collection (once). */
    public void addGroup(int groupId)
    {
        if (!attrGroups.contains(String.valueOf(groupId)))
        {
            attrGroups.add(String.valueOf(groupId));
        }
    }

    /**
     * Stores the rule (a new one gets its id) with its targets and collections in place of the
     * stored ones. A rule needs a name, at least one collection of the company, and, for a
     * catalog, at least one target that is not the catalog itself.
     */
    public void toDB(DatabaseActionEnum action) throws AustinException
    {
        validate();
        try
        {
            if (id == -1)
            {
                id = GenCtgIhrInheritanceRuleTable.nextId(ctx);
                GenCtgIhrInheritanceRuleTable.insert(ctx, new GenCtgIhrInheritanceRule(id, ctx.getCompanyId(), name, sourceType.db, sourceId));
            }
            else
            {
                GenCtgIhrInheritanceRuleTable.updateName(ctx, id, name);
                GenCtgIhrInheritanceRuleTable.deleteDetails(ctx, id);
            }
            for (int i = 0; i < targets.size(); i++)
            {
                InheritanceTarget t = (InheritanceTarget) targets.get(i);
                GenCtgIhrInheritanceRuleTable.insertDetail(ctx, new GenCtgIhdInheritanceDetail(id, GenCtgIhdInheritanceDetail.TARGET, i,
                    t.getContainerType().db, t.getContainerId()));
            }
            for (int i = 0; i < attrGroups.size(); i++)
            {
                GenCtgIhrInheritanceRuleTable.insertDetail(ctx, new GenCtgIhdInheritanceDetail(id, GenCtgIhdInheritanceDetail.GROUP, i, null,
                    Integer.parseInt((String) attrGroups.get(i))));
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    private void validate() throws AustinException
    {
        if (name == null || name.trim().length() == 0)
        {
            throw new ValidationException("An inheritance rule needs a name.");
        }
        if (attrGroups.isEmpty())
        {
            throw new ValidationException("An inheritance rule needs at least one attribute collection.");
        }
        for (int i = 0; i < attrGroups.size(); i++)
        {
            if (AttrGroup.getById(ctx, Integer.parseInt((String) attrGroups.get(i))) == null)
            {
                throw new ValidationException("There is no attribute collection " + attrGroups.get(i) + ".");
            }
        }
        if (sourceType == ContainerTypeEnum.CATALOG_ENUM)
        {
            if (targets.isEmpty())
            {
                throw new ValidationException("An inheritance rule of a catalog needs at least one target.");
            }
            for (int i = 0; i < targets.size(); i++)
            {
                InheritanceTarget t = (InheritanceTarget) targets.get(i);
                if (t.getContainerType() == sourceType && t.getContainerId() == sourceId)
                {
                    throw new ValidationException("A catalog cannot inherit from itself.");
                }
            }
        }
    }
}
