package com.ibm.ccd.connectivity.common;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import com.ibm.ccd.scheduler.common.Job;
import com.ibm.ccd.scheduler.common.Schedule;

import common.austinBeans.DataSourceBean;
import common.context.AustinContext;
import common.enum_.gen.ExecutableEnum;
import common.error.AustinException;
import common.gendb.GenCtgFeeFeed;
import common.gendb.GenCtgFeeFeedTable;
import common.util.common.Attributes;

/**
 * A data feed (import) of a company (table tctg_fee_feed): where it fetches its file from (its data
 * source), what it loads the file into (file spec, spec map, catalog or hierarchy, script), and the
 * scheduler job that fetches and loads it (executable FEED, parameter feed_id).
 */
public class Feed
{
    /** The job parameter that names the feed a FEED job runs. */
    public static final String JOB_PARAM_FEED_ID = "feed_id";

    private final GenCtgFeeFeed row;
    private DataSourceBean dataSource;

    private Feed(GenCtgFeeFeed row)
    {
        this.row = row;
    }

    /** A new feed, stored by insert. The extra attributes are kept as name=value lines. */
    public Feed(AustinContext ctx, int id, String name, String type, String semantics, int dataSourceId, int fileSpecId,
        String docStorePath, int catalogId, int specMapId, int categoryTreeId, int userId, String scriptPath,
        int requestId, String charset, Attributes extraAttribs, int objectGroupId)
    {
        row = new GenCtgFeeFeed(id, ctx.getCompanyId(), name, type, semantics, dataSourceId, fileSpecId, docStorePath,
            catalogId, specMapId, categoryTreeId, userId, scriptPath, requestId, charset, toLines(extraAttribs),
            objectGroupId);
    }

    /** The stored row of the feed. */
    public GenCtgFeeFeed getRow()
    {
        return row;
    }

    /** The type of the feed (a FeedTypeEnum db name); null when the company has no such feed. */
    public static String getFeedTypeById(AustinContext ctx, int companyId, int feedId) throws SQLException
    {
        try (PreparedStatement ps = ctx.getDBContext().getConnection().prepareStatement(
            "select fee_type from tctg_fee_feed where fee_company_id = ? and fee_id = ?"))
        {
            ps.setInt(1, companyId);
            ps.setInt(2, feedId);
            try (ResultSet rs = ps.executeQuery())
            {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /** The context's company's feed of the name, or null. */
    public static Feed getByName(AustinContext ctx, String name) throws AustinException
    {
        GenCtgFeeFeed row = GenCtgFeeFeedTable.getByName(ctx, ctx.getCompanyId(), name);
        return (row == null) ? null : new Feed(row);
    }

    /** The context's company's feed of the id, or null. */
    public static Feed getById(AustinContext ctx, int id) throws AustinException
    {
        GenCtgFeeFeed row = GenCtgFeeFeedTable.getById(ctx, id);
        return (row == null) ? null : new Feed(row);
    }

    /** Deletes the context's company's feed of the id and the schedules of its job. */
    public static void deleteById(AustinContext ctx, int id) throws AustinException
    {
        GenCtgFeeFeed row = GenCtgFeeFeedTable.getById(ctx, id);
        if (row == null)
        {
            return;
        }
        if (row.getJobId() != -1)
        {
            Schedule[] schedules = Job.getById(ctx, row.getJobId()).getSchedules();
            for (int i = 0; i < schedules.length; i++)
            {
                schedules[i].delete();
            }
        }
        GenCtgFeeFeedTable.delById(ctx, ctx.getCompanyId(), id);
    }

    /** The data source the feed fetches from (the one given by setDataSource, else the stored one). */
    public DataSourceBean getDataSource(AustinContext ctx) throws AustinException
    {
        if (dataSource == null)
        {
            dataSource = new DataSourceBean(ctx, row.getCompanyId());
            dataSource.getById(row.getDataSourceId());
        }
        return dataSource;
    }

    public void setDataSource(DataSourceBean dataSource)
    {
        this.dataSource = dataSource;
        row.setDataSourceId(dataSource.sourceId);
    }

    /** The extra attribute of the name (ExtraAttribsEnum, params_doc_path), or null. */
    public String getExtraAttribute(String name)
    {
        for (String line : String.valueOf(row.getExtraAttribs()).split("\n"))
        {
            if (line.startsWith(name + "="))
            {
                return line.substring(name.length() + 1);
            }
        }
        return null;
    }

    /** Stores the new feed with the job that runs it (no schedule yet: the fetch page adds one). */
    public void insert(AustinContext ctx) throws AustinException
    {
        Job job = new Job(ctx, ExecutableEnum.FEED_ENUM, row.getName(), row.getUserId(), row.getCompanyId(), 'N');
        job.addParam(JOB_PARAM_FEED_ID, String.valueOf(row.getFeedId()));
        job.insertToDb();
        row.setJobId(job.getJobId());
        GenCtgFeeFeedTable.insert(ctx, row);
    }

    private static String toLines(Attributes attribs)
    {
        StringBuffer sb = new StringBuffer();
        if (attribs != null)
        {
            for (Map.Entry<String, String> e : attribs.getValues().entrySet())
            {
                if (e.getValue() != null)
                {
                    sb.append(e.getKey()).append('=').append(e.getValue().replace('\n', ' ')).append('\n');
                }
            }
        }
        return sb.toString();
    }
}
