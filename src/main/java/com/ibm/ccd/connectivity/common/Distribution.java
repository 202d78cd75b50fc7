package com.ibm.ccd.connectivity.common;

import java.io.Serializable;
import java.sql.SQLException;

import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenDisDstDistribution;
import common.gendb.GenDisDstDistributionTable;

/**
 * A distribution: where a company delivers generated files, by name, with its type (LocModeEnum)
 * and path. Kept in the session basket for the pages that choose one (id -1 while none is chosen).
 * Only what the report pages read; the distribution pages themselves are the exports part's.
 */
public class Distribution implements Serializable
{
    private int id = -1;
    private int companyId;
    private String name;
    private String type;
    private String path;

    public Distribution()
    {
    }

    private Distribution(GenDisDstDistribution row)
    {
        id = row.getId();
        companyId = row.getCompanyId();
        name = row.getName();
        type = row.getType();
        path = row.getPath();
    }

    /** The distribution of the context's company by id, or null. */
    public static Distribution getById(AustinContext ctx, int id) throws AustinException
    {
        try
        {
            GenDisDstDistribution row = GenDisDstDistributionTable.getById(ctx, id);
            return (row == null || row.getCompanyId() != ctx.getCompanyId()) ? null : new Distribution(row);
        }
        catch (SQLException e)
        {
            throw new AustinException("Cannot read the distribution " + id, e);
        }
    }

    /** The distributions of the company by name. */
    public static Distribution[] getByCompany(AustinContext ctx, int companyId) throws AustinException
    {
        try
        {
            GenDisDstDistribution[] rows = GenDisDstDistributionTable.getByCompany(ctx, companyId);
            Distribution[] list = new Distribution[rows.length];
            for (int i = 0; i < rows.length; i++)
            {
                list[i] = new Distribution(rows[i]);
            }
            return list;
        }
        catch (SQLException e)
        {
            throw new AustinException("Cannot read the distributions", e);
        }
    }

    /** Takes the values of the other distribution; null empties this one. */
    public void set(Distribution other)
    {
        id = (other == null) ? -1 : other.id;
        companyId = (other == null) ? 0 : other.companyId;
        name = (other == null) ? null : other.name;
        type = (other == null) ? null : other.type;
        path = (other == null) ? null : other.path;
    }

    public int getDistributionId()
    {
        return id;
    }

    public String getDistributionName()
    {
        return name;
    }

    public String getDistributionType()
    {
        return type;
    }

    public String getPath()
    {
        return path;
    }
}
