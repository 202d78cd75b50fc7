package com.ibm.ccd.connectivity.common;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenDisDgrDistributionGroup;
import common.gendb.GenDisDgrDistributionGroupTable;

/**
 * A distribution group: a named list of a company's distributions, which exports and alerts are
 * delivered to as one. A new group has id -1 until commitToDb stores it.
 */
public class DistributionGroup
{
    private int id = -1;
    private int companyId;
    private String name;
    private final List<Integer> distributionIds = new ArrayList<Integer>();

    /** A new group of the context's company. */
    public DistributionGroup(AustinContext ctx)
    {
        companyId = ctx.getCompanyId();
    }

    private DistributionGroup(AustinContext ctx, GenDisDgrDistributionGroup row) throws SQLException
    {
        companyId = row.getCompanyId();
        load(ctx, row);
    }

    private void load(AustinContext ctx, GenDisDgrDistributionGroup row) throws SQLException
    {
        id = row.getId();
        name = row.getName();
        distributionIds.clear();
        for (int distId : GenDisDgrDistributionGroupTable.getDistributionIds(ctx, id))
        {
            distributionIds.add(Integer.valueOf(distId));
        }
    }

    /** The context's company's group of the id, or null. */
    public static DistributionGroup getById(AustinContext ctx, int id) throws AustinException
    {
        try
        {
            GenDisDgrDistributionGroup row = GenDisDgrDistributionGroupTable.getById(ctx, ctx.getCompanyId(), id);
            return (row == null) ? null : new DistributionGroup(ctx, row);
        }
        catch (SQLException e)
        {
            throw new AustinException("Cannot read the distribution group " + id, e);
        }
    }

    /** The context's company's groups by name. */
    public static DistributionGroup[] getByCompany(AustinContext ctx) throws AustinException
    {
        try
        {
            GenDisDgrDistributionGroup[] rows = GenDisDgrDistributionGroupTable.getByCompany(ctx, ctx.getCompanyId());
            DistributionGroup[] groups = new DistributionGroup[rows.length];
            for (int i = 0; i < rows.length; i++)
            {
                groups[i] = new DistributionGroup(ctx, rows[i]);
            }
            return groups;
        }
        catch (SQLException e)
        {
            throw new AustinException("Cannot read the distribution groups", e);
        }
    }

    /** Deletes the context's company's group of the id (its distributions stay). */
    public static void deleteById(AustinContext ctx, int id) throws AustinException
    {
        try
        {
            GenDisDgrDistributionGroupTable.delete(ctx, ctx.getCompanyId(), id);
        }
        catch (SQLException e)
        {
            throw new AustinException("Cannot delete the distribution group " + id, e);
        }
    }

    /** Makes this the stored group of the id of the context's company (left new where there is none). */
    public void setById(AustinContext ctx, int groupId) throws AustinException
    {
        try
        {
            GenDisDgrDistributionGroup row = GenDisDgrDistributionGroupTable.getById(ctx, ctx.getCompanyId(), groupId);
            if (row != null)
            {
                load(ctx, row);
            }
        }
        catch (SQLException e)
        {
            throw new AustinException("Cannot read the distribution group " + groupId, e);
        }
    }

    public int getDistributionGroupId()
    {
        return id;
    }

    public String getDistributionGroupName()
    {
        return name;
    }

    public void setDistributionGroupName(String name)
    {
        this.name = name;
    }

    /** Empties the group's list of distributions. */
    public void clearList()
    {
        distributionIds.clear();
    }

    /** Adds the distribution of the id to the end of the list (once). */
    public void addDistribution(int distributionId)
    {
        Integer distId = Integer.valueOf(distributionId);
        if (!distributionIds.contains(distId))
        {
            distributionIds.add(distId);
        }
    }

    /** The group's distributions, in their order (those of the context's company that still exist). */
    public Distribution[] getDistributions(AustinContext ctx) throws AustinException
    {
        List<Distribution> list = new ArrayList<Distribution>();
        for (Integer distId : distributionIds)
        {
            Distribution dist = Distribution.getById(ctx, distId.intValue());
            if (dist != null)
            {
                list.add(dist);
            }
        }
        return list.toArray(new Distribution[list.size()]);
    }

    /**
     * Stores the group and its list: it needs a name no other group of the company has, and its
     * distributions must be the company's.
     */
    public void commitToDb(AustinContext ctx) throws AustinException
    {
        String trimmed = (name == null) ? "" : name.trim();
        if (trimmed.length() == 0)
        {
            throw new AustinException("A distribution group needs a name");
        }
        try
        {
            for (GenDisDgrDistributionGroup other : GenDisDgrDistributionGroupTable.getByCompany(ctx, companyId))
            {
                if (other.getName().equals(trimmed) && other.getId() != id)
                {
                    throw new AustinException("There is a distribution group " + trimmed + " already");
                }
            }
            int[] ids = new int[distributionIds.size()];
            for (int i = 0; i < ids.length; i++)
            {
                if (Distribution.getById(ctx, distributionIds.get(i).intValue()) == null)
                {
                    throw new AustinException("There is no distribution " + distributionIds.get(i));
                }
                ids[i] = distributionIds.get(i).intValue();
            }
            name = trimmed;
            if (id == -1)
            {
                id = GenDisDgrDistributionGroupTable.insert(ctx, new GenDisDgrDistributionGroup(companyId, name));
            }
            else
            {
                GenDisDgrDistributionGroupTable.rename(ctx, id, name);
            }
            GenDisDgrDistributionGroupTable.setDistributionIds(ctx, id, ids);
        }
        catch (SQLException e)
        {
            throw new AustinException("Cannot store the distribution group " + trimmed, e);
        }
    }
}
