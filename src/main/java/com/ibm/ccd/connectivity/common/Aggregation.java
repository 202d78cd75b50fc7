package com.ibm.ccd.connectivity.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.IItem;
import com.ibm.ccd.content.common.Item;
import com.ibm.ccd.docstore.interfaces.IDoc;
import com.ibm.ccd.element.common.AbstractEntryProcessor;
import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.element.interfaces.ISpec;
import com.ibm.ccd.scheduler.common.ExecutableCache;
import com.ibm.ccd.scheduler.common.Job;
import com.ibm.ccd.scheduler.common.JobRunner;
import com.ibm.ccd.scheduler.common.RunningInfoPlus;
import com.ibm.ccd.scheduler.common.Schedule;

import common.austinBeans.DataSourceBean;
import common.context.AustinContext;
import common.enum_.gen.BasicTypeEnum;
import common.enum_.gen.ContainerTypeEnum;
import common.enum_.gen.DataSourceEnum;
import common.enum_.gen.DataSourceTypeEnum;
import common.enum_.gen.EntryProcessorTypeEnum;
import common.enum_.gen.ExecutableEnum;
import common.enum_.gen.ExtraAttribsEnum;
import common.enum_.gen.FeedTypeEnum;
import common.enum_.gen.RequestStatusEnum;
import common.enum_.gen.ScheduleTypeEnum;
import common.enum_.gen.SpecAttributeEnum;
import common.error.AustinException;
import common.gendb.GenAppReqRequest;
import common.gendb.GenAppReqRequestTable;
import common.gendb.GenCtgFeeFeed;
import common.gendb.GenCtgFeeFeedTable;
import common.gendb.GenCtgItmItem;
import common.gendb.GenCtgItmItemTable;
import common.gendb.GenCtgSmeSpecMapEntry;
import common.gendb.GenCtgSmpSpecMapTable;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.menu.Tools;
import common.screen.UploadHandler;
import common.security.interfaces.IUserData;
import common.selectBeans.SelectFileAction;
import common.util.StringUtils;

/**
 * Imports (aggregation): the scheduler job of a feed (executable FEED) fetches the feed's file from
 * its data source into the document store (an upload (push) feed takes the file uploaded last) and
 * loads it: each line of the file is split into the attributes of the feed's file spec (in the
 * spec's order, by its DELIMITER, the first line left out where IGNORE_HEADER is set), the spec map
 * takes them onto the catalog's attributes, and the item of the primary key is made or updated. A
 * line with a value its attribute does not take (a number, an integer, a date MM-dd-yyyy, a text
 * longer than its MAXLENGTH, no primary key) is left out and reported in the job's debug log. A
 * feed with an approval request loads only what its approver approved: a fetch (or an upload, or
 * the load page) makes the request new again, naming the file; its approval schedules the load
 * (a schedule "Load", which does not fetch again).
 */
public class Aggregation
{
    /** The description of the schedules that load the feed's document without fetching (and asking) again. */
    public static final String LOAD_SCHEDULE = "Load";

    /** Registers the runner of the feed jobs with the scheduler (done once at start). */
    public static void registerRunner()
    {
        ExecutableCache.register(ExecutableEnum.FEED_ENUM, new JobRunner()
        {
            public String run(AustinContext ctx, Job job, RunningInfoPlus run) throws Exception
            {
                return runFeed(ctx, job, run);
            }
        });
    }

    /** Fetches (where the feed does not wait for an upload) and loads the feed of the job. */
    static String runFeed(AustinContext ctx, Job job, RunningInfoPlus run) throws AustinException
    {
        int feedId = StringUtils.checkInt(job.getParam(Feed.JOB_PARAM_FEED_ID), -1);
        Feed feed = Feed.getById(ctx, feedId);
        if (feed == null)
        {
            throw new AustinException(ctx.getMessage(ResourceList.AGGREGATION_ERROR_NONEXISTANT_FEED).toString());
        }
        GenCtgFeeFeed row = feed.getRow();
        String path = row.getDocStorePath();
        if (!LOAD_SCHEDULE.equals(run.getScheduleDescription()))
        {
            DataSourceBean source = feed.getDataSource(ctx);
            if (!DataSourceTypeEnum.PUSH_WWW_ENUM.db.equals(source.get(DataSourceEnum.SOURCE_TYPE_ENUM.db)))
            {
                run.setProgress(0, 1, "Fetching " + source.get(DataSourceEnum.SOURCE_NAME_ENUM.db));
                path = fetch(ctx, row, source);
                run.log("Fetched " + path);
            }
            GenAppReqRequest request = GenAppReqRequestTable.getById(ctx, row.getCompanyId(), row.getRequestId());
            if (request != null && !StringUtils.isEmpty(path))
            {
                askApproval(ctx, request, row, path, job.getUserId());
                run.log("The load of " + path + " waits for the approval of request " + request.getId());
                return ctx.getMessage(ResourceList.MKTPLACES_INFO_PENDING_APPROVAL).toString();
            }
        }
        if (StringUtils.isEmpty(path))
        {
            throw new AustinException("No file to load for the feed " + row.getName());
        }
        return load(ctx, row, path, run);
    }

    /** Copies the data source's file (a document, or what its address answers) to a new document of the feed. */
    private static String fetch(AustinContext ctx, GenCtgFeeFeed row, DataSourceBean source) throws AustinException
    {
        String type = source.get(DataSourceEnum.SOURCE_TYPE_ENUM.db);
        byte[] content;
        String name;
        if (DataSourceTypeEnum.DOC_STORE_ENUM.db.equals(type))
        {
            String from = source.get(DataSourceBean.DOC_PATH);
            IDoc doc = ctx.getDocStoreMgr().get(from, false);
            if (doc == null)
            {
                throw new AustinException("No document " + from);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            doc.getContent(bytes);
            content = bytes.toByteArray();
            name = StringUtils.getNameFromPath(from);
        }
        else if (DataSourceTypeEnum.PULL_FTP_ENUM.db.equals(type))
        {
            String address = source.get(DataSourceBean.URL);
            try (InputStream in = new URL(address).openStream())
            {
                content = in.readAllBytes();
            }
            catch (IOException e)
            {
                throw new AustinException("Cannot fetch " + address + ": " + e.getMessage(), e);
            }
            name = StringUtils.getNameFromPath(address);
        }
        else
        {
            throw new AustinException(ctx.getMessage(ResourceList.FILE_ERROR_CURRENTLY_THIS_FEED_IS_NOT_SUPPORTED).toString());
        }
        String path = UploadHandler.FEED_FILES_DIR + row.getFeedId() + "/"
            + ctx.getDateContext().formatAustinFilename(new Date()) + "_" + StringUtils.escapeFileName(name);
        IDoc doc = ctx.getDocStoreMgr().create(path, true);
        doc.setContent(new ByteArrayInputStream(content));
        doc.setAttribute("FEED_ID", String.valueOf(row.getFeedId()));
        GenCtgFeeFeedTable.updDocStorePath(ctx, row.getCompanyId(), row.getFeedId(), path);
        return path;
    }

    /**
     * Puts the load of the document (the feed's document from now on) before the approver: the
     * request is new again, asked by the user, its text naming the feed and the file.
     */
    public static void askApproval(AustinContext ctx, GenAppReqRequest request, GenCtgFeeFeed row, String path,
        int userId) throws AustinException
    {
        request.setStatus(RequestStatusEnum.NEW_ENUM.db);
        request.setRequesterId(userId);
        request.setRequestDate(new Date());
        request.setResponseDate(null);
        request.setResponseTxt(null);
        request.setRequestTxt(row.getName() + ": " + StringUtils.getNameFromPath(path) + " - "
            + ctx.getMessage(ResourceList.MKTPLACES_INFO_PENDING_APPROVAL).toString());
        GenAppReqRequestTable.updateAll(ctx, request);
        GenCtgFeeFeedTable.updDocStorePath(ctx, row.getCompanyId(), row.getFeedId(), path);
    }

    /** Loads the document into the feed's target; the run's return value. */
    static String load(AustinContext ctx, GenCtgFeeFeed row, String path, RunningInfoPlus run) throws AustinException
    {
        IDoc doc = ctx.getDocStoreMgr().get(path, false);
        if (doc == null)
        {
            throw new AustinException("No document " + path);
        }
        if (FeedTypeEnum.ITEM_FEED_ENUM.db.equals(row.getType()))
        {
            return loadItems(ctx, row, doc, run);
        }
        if (FeedTypeEnum.BINARY_FEED_ENUM.db.equals(row.getType()))
        {
            return loadBinary(ctx, row, doc, run);
        }
        throw new AustinException(ctx.getMessage(ResourceList.FILE_ERROR_CURRENTLY_THIS_FEED_IS_NOT_SUPPORTED).toString());
    }

    /** Makes or updates the catalog's items from the lines of the document. */
    private static String loadItems(AustinContext ctx, GenCtgFeeFeed row, IDoc doc, RunningInfoPlus run)
        throws AustinException
    {
        ISpec fileSpec = ctx.getCatalogMgr().getSpecById(row.getFileSpecId());
        ICatalog catalog = ctx.getCatalogMgr().getCatalogById(row.getCatalogId());
        if (fileSpec == null || catalog == null)
        {
            throw new AustinException("The feed " + row.getName() + " has no file spec or catalog");
        }
        ISpec ctgSpec = catalog.getSpec();
        INode pkNode = ctgSpec.getPrimaryKeyNode();
        Map<Integer, Integer> map = new HashMap<Integer, Integer>(); // file spec node id to catalog node id
        Map<String, Integer> byKey = new HashMap<String, Integer>();
        try
        {
            for (GenCtgSmeSpecMapEntry e : GenCtgSmpSpecMapTable.getEntries(ctx, row.getSpecMapId()))
            {
                map.put(Integer.valueOf(e.getSrcNodeId()), Integer.valueOf(e.getDstNodeId()));
            }
            for (GenCtgItmItem item : GenCtgItmItemTable.getByCatalog(ctx, catalog.getId()))
            {
                byKey.put(item.getPrimaryKey(), Integer.valueOf(item.getId()));
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }

        String delimiter = StringUtils.checkString(fileSpec.getAttributeValue(SpecAttributeEnum.DELIMITER_ENUM.db), ",");
        boolean ignoreHeader = StringUtils.checkBoolean(fileSpec.getAttributeValue(SpecAttributeEnum.IGNORE_HEADER_ENUM.db), false);
        List columns = fileSpec.getOrderedAttributeList();
        String[] lines = text(doc, row.getCharset()).split("\r?\n");
        int[] counts = new int[2]; // items loaded, lines in error
        List<Integer> numbers = new ArrayList<Integer>();
        for (int n = ignoreHeader ? 1 : 0; n < lines.length; n++)
        {
            if (lines[n].trim().length() > 0)
            {
                numbers.add(Integer.valueOf(n));
            }
        }
        // each line is an entry of an item save run (item_processor_runs)
        new AbstractEntryProcessor(ctx, EntryProcessorTypeEnum.ITEM_SAVE_ENUM)
        {
            protected String processEntry(Object number) throws Exception
            {
                int n = ((Integer) number).intValue();
                run.setProgress(n, lines.length, "Line " + (n + 1));
                List<String> fields = StringUtils.split(lines[n], delimiter);
                Map<Integer, String> values = new HashMap<Integer, String>();
                String error = null;
                for (int c = 0; c < columns.size() && error == null; c++)
                {
                    Integer dst = map.get(Integer.valueOf(StringUtils.checkInt(String.valueOf(columns.get(c)), -1)));
                    if (dst == null)
                    {
                        continue;
                    }
                    String value = (c < fields.size()) ? unquote(fields.get(c)) : "";
                    INode node = ctgSpec.getINode(dst.intValue());
                    error = (node == null) ? null : check(node, value);
                    values.put(dst, value);
                }
                String key = (pkNode == null) ? null : values.get(Integer.valueOf(pkNode.getId()));
                if (error == null && StringUtils.isEmpty(key))
                {
                    error = "no primary key";
                }
                if (error != null)
                {
                    counts[1]++;
                    run.log("ERROR line " + (n + 1) + ": " + error + ": " + lines[n]);
                    throw new AustinException("line " + (n + 1) + ": " + error);
                }
                Integer itemId = byKey.get(key);
                IItem item = (itemId == null) ? catalog.newItem() : catalog.getItemById(itemId.intValue());
                Item entry = (Item) item;
                entry.setPrimaryKey(key);
                for (Map.Entry<Integer, String> v : values.entrySet())
                {
                    entry.setAttributeValue(v.getKey().intValue(), v.getValue());
                }
                entry.toDB();
                byKey.put(key, Integer.valueOf(entry.getId()));
                counts[0]++;
                return "line " + (n + 1) + ": " + key;
            }
        }.run(ContainerTypeEnum.CATALOG_ENUM, catalog.getId(), numbers);
        int loaded = counts[0];
        int errors = counts[1];
        run.setProgress(lines.length, lines.length, "Loaded " + loaded);
        String result = loaded + " items loaded into " + catalog.getName() + ", " + errors + " lines in error";
        run.log(result);
        return result;
    }

    /** Stores the document as it is, or unzips it into the feed's zip folder. */
    private static String loadBinary(AustinContext ctx, GenCtgFeeFeed row, IDoc doc, RunningInfoPlus run)
        throws AustinException
    {
        Feed feed = Feed.getById(ctx, row.getFeedId());
        if (!SelectFileAction.UNZIP.equals(feed.getExtraAttribute(ExtraAttribsEnum.ZIP_FILE_ACTION_ENUM.db)))
        {
            return doc.getPath();
        }
        String dir = StringUtils.checkString(feed.getExtraAttribute(ExtraAttribsEnum.ZIP_DOCSTORE_PATH_ENUM.db), "/");
        boolean keepPath = StringUtils.checkBoolean(feed.getExtraAttribute(ExtraAttribsEnum.ZIP_KEEP_PATH_ENUM.db), false);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        doc.getContent(bytes);
        int count = 0;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray())))
        {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry())
            {
                if (e.isDirectory())
                {
                    continue;
                }
                String name = keepPath ? e.getName() : StringUtils.getNameFromPath(e.getName());
                ctx.getDocStoreMgr().create(StringUtils.concatPath(dir, name), true)
                    .setContent(new ByteArrayInputStream(zip.readAllBytes()));
                count++;
            }
        }
        catch (IOException e)
        {
            throw new AustinException("Cannot unzip " + doc.getPath() + ": " + e.getMessage(), e);
        }
        run.log(count + " files unzipped into " + dir);
        return count + " files unzipped into " + dir;
    }

    private static String text(IDoc doc, String charset) throws AustinException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        doc.getContent(bytes);
        Charset cs = (charset != null && Charset.isSupported(charset)) ? Charset.forName(charset) : Charset.forName("UTF-8");
        return new String(bytes.toByteArray(), cs);
    }

    private static String unquote(String field)
    {
        String s = field.trim();
        return (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) ? s.substring(1, s.length() - 1) : s;
    }

    /** Why the attribute does not take the value, or null where it does (an empty value always does). */
    static String check(INode node, String value)
    {
        if (value.length() == 0)
        {
            return null;
        }
        int max = StringUtils.checkInt(node.getAttributeValue("MAXLENGTH"), -1);
        if (max > 0 && value.length() > max)
        {
            return node.getPath() + ": longer than " + max;
        }
        BasicTypeEnum type = node.getAttrType();
        try
        {
            if (type == BasicTypeEnum.INTEGER_ENUM)
            {
                Long.parseLong(value);
            }
            else if (type == BasicTypeEnum.NUMBER_ENUM)
            {
                Double.parseDouble(value);
            }
            else if (type == BasicTypeEnum.DATE_ENUM)
            {
                SimpleDateFormat f = new SimpleDateFormat("MM-dd-yyyy");
                f.setLenient(false);
                f.parse(value);
            }
        }
        catch (NumberFormatException | ParseException e)
        {
            return node.getPath() + ": '" + value + "' is not a valid " + type.db.toLowerCase();
        }
        return null;
    }

    // ------------------------------------------------------------------ the pages' actions

    /** Schedules the feed's job to run now on the document (load_process); the page's message. */
    public static String loadProcess(AustinContext ctx, int jobId, String docStorePath, String paramsDocPath)
        throws AustinException
    {
        GenCtgFeeFeed row = GenCtgFeeFeedTable.getByJobId(ctx, ctx.getCompanyId(), jobId);
        if (row == null)
        {
            throw new AustinException(ctx.getMessage(ResourceList.AGGREGATION_ERROR_NONEXISTANT_FEED).toString());
        }
        if (!StringUtils.isEmpty(docStorePath))
        {
            GenCtgFeeFeedTable.updDocStorePath(ctx, row.getCompanyId(), row.getFeedId(), docStorePath);
        }
        int scheduleId = scheduleNow(ctx, jobId);
        return UtilBean.showResult(ctx, ctx.getMessage(ResourceList.FILE_INFO_FEED_FETCH_HAS_BEEN_SCHEDULED_FOR_AN_IMMEDIATE_FETCH,
            new Object[] {"/b", "<a href='" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_SCHEDULE_POPUP) + "?sch_id=" + scheduleId + "'>",
                "</a>"}));
    }

    /**
     * Puts the load of the document before the approver of the request (new again, asked by the
     * user) instead of running it; the page's message.
     */
    public static String delayLoadForApproval(AustinContext ctx, int jobId, String docStorePath, String paramsDocPath,
        int requestId) throws AustinException
    {
        GenCtgFeeFeed row = GenCtgFeeFeedTable.getByJobId(ctx, ctx.getCompanyId(), jobId);
        GenAppReqRequest request = GenAppReqRequestTable.getById(ctx, ctx.getCompanyId(), requestId);
        if (row == null || request == null)
        {
            throw new AustinException(ctx.getMessage(ResourceList.AGGREGATION_ERROR_NONEXISTANT_FEED).toString());
        }
        String path = StringUtils.isEmpty(docStorePath) ? row.getDocStorePath() : docStorePath;
        askApproval(ctx, request, row, path, ((IUserData) ctx.getSecurityContext()).getUserId());
        return UtilBean.showResult(ctx, request.getRequestTxt());
    }

    /** Runs the load that waited for the now approved request: the feed's job is scheduled to run now. */
    public static void completeLoad(AustinContext ctx, GenAppReqRequest request) throws AustinException
    {
        GenCtgFeeFeed[] feeds = GenCtgFeeFeedTable.getByCompany(ctx, request.getCmpId());
        for (int i = 0; i < feeds.length; i++)
        {
            if (feeds[i].getRequestId() == request.getId())
            {
                scheduleNow(ctx, feeds[i].getJobId());
            }
        }
    }

    /** Adds an immediate schedule to the job; its id. */
    private static int scheduleNow(AustinContext ctx, int jobId) throws AustinException
    {
        Job job = Job.getById(ctx, jobId);
        Schedule schedule = new Schedule(ctx, -1, LOAD_SCHEDULE, ScheduleTypeEnum.IMMEDIATE_ENUM);
        job.addSchedule(schedule);
        job.insertToDb();
        return schedule.getScheduleId();
    }
}
