package com.ibm.ccd.connectivity.staging;

import java.sql.SQLException;

import com.ibm.ccd.connectivity.common.Distribution;

import common.context.AustinContext;
import common.enum_.gen.LocModeEnum;
import common.error.AustinException;
import common.gendb.GenDocStaStagingArea;
import common.gendb.GenDocStaStagingAreaTable;

/**
 * A staging area of a company: a folder of the document store (/staging_areas/<name>/) where files
 * are delivered. Making one also makes the distribution of the same name, of type STAGING_AREA,
 * that exports and reports deliver to it through.
 */
public class StagingArea
{
    /** The document store folder of the staging areas. */
    public static final String DIR = "/staging_areas/";

    private final AustinContext ctx;
    private final String name;

    /** The company's staging area of the name (stored or yet to be made by commit). */
    public StagingArea(AustinContext ctx, String name)
    {
        this.ctx = ctx;
        this.name = (name == null) ? "" : name.trim();
    }

    public String getName()
    {
        return name;
    }

    /** The staging area's folder in the document store. */
    public String getDocStorePath()
    {
        try
        {
            GenDocStaStagingArea row = GenDocStaStagingAreaTable.getByName(ctx, ctx.getCompanyId(), name);
            return (row == null) ? DIR + name + "/" : row.getPath();
        }
        catch (SQLException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Makes the staging area and its distribution; the name must be given and be neither another
     * staging area's nor another distribution's of the company.
     */
    public void commit() throws AustinException
    {
        if (name.length() == 0)
        {
            throw new AustinException("A staging area needs a name");
        }
        try
        {
            if (GenDocStaStagingAreaTable.getByName(ctx, ctx.getCompanyId(), name) != null)
            {
                throw new AustinException("There is a staging area " + name + " already");
            }
            String path = DIR + name + "/";
            new Distribution(ctx.getCompanyId(), name, LocModeEnum.STAGING_AREA_ENUM, path).commitToDb(ctx);
            GenDocStaStagingAreaTable.insert(ctx, new GenDocStaStagingArea(ctx.getCompanyId(), name, path));
        }
        catch (SQLException e)
        {
            throw new AustinException("Cannot store the staging area " + name, e);
        }
    }
}
