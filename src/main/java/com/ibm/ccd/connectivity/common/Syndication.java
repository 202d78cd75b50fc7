package com.ibm.ccd.connectivity.common;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.IItem;
import com.ibm.ccd.content.interfaces.ISelection;
import com.ibm.ccd.docstore.interfaces.IDoc;
import com.ibm.ccd.scheduler.common.ExecutableCache;
import com.ibm.ccd.scheduler.common.Job;
import com.ibm.ccd.scheduler.common.JobRunner;
import com.ibm.ccd.scheduler.common.RunningInfoPlus;
import com.ibm.ccd.scheduler.common.Schedule;

import common.context.AustinContext;
import common.enum_.Enum;
import common.enum_.gen.DocAttrsEnum;
import common.enum_.gen.ExecutableEnum;
import common.enum_.gen.RequestStatusEnum;
import common.enum_.gen.ScheduleTypeEnum;
import common.enum_.gen.ScriptContextEnum;
import common.enum_.gen.ScriptTypeEnum;
import common.enum_.gen.SyndicationTypeEnum;
import common.error.AustinException;
import common.gendb.GenAppReqRequest;
import common.gendb.GenAppReqRequestTable;
import common.gendb.GenCtgItaItemAttributes;
import common.gendb.GenCtgItaItemAttributesTable;
import common.gendb.GenCtgItmItem;
import common.gendb.GenCtgItmItemTable;
import common.gendb.GenCtgNodNode;
import common.gendb.GenCtgNodNodeTable;
import common.gendb.GenCtgSmeSpecMapEntry;
import common.gendb.GenCtgSmpSpecMapTable;
import common.gendb.GenCtgSynSyndication;
import common.gendb.GenCtgSynSyndicationTable;
import common.interpreter.engine.Script;
import common.interpreter.util.ScriptUtils;
import common.locale.ResourceList;
import common.util.Checks;
import common.util.StringUtils;

/**
 * An export (syndication) of a company: the items of a catalog's version (all, those of a
 * selection, or those added or changed since an older version), mapped through a spec map onto
 * the destination spec, are given to the export script, whose output is the export's file in the
 * document store (/exports/<name>/); the file is then handed to the export's distributions and
 * distribution groups (once its approval request, if it has one, is approved). A run is a
 * scheduler job.
 */
public class Syndication
{
    /** The document store folder of the exports' files, one sub-folder per export. */
    public static final String OUTPUT_DIR = "/exports/";
    /** The job parameter naming the export a job runs. */
    public static final String JOB_PARAM_SYNDICATION_ID = "syndication_id";

    private final transient AustinContext ctx;
    private final GenCtgSynSyndication row;

    public Syndication(AustinContext ctx, GenCtgSynSyndication row)
    {
        this.ctx = ctx;
        this.row = row;
    }

    /** The kind of the export scripts of exports of the type. */
    public static Enum mapSyndicationTypeToScriptType(SyndicationTypeEnum type)
    {
        return ScriptTypeEnum.CATALOG_EXPORT_ENUM;
    }

    /** The context's company's export of the name; null when it has none. */
    public static Syndication getByName(AustinContext ctx, String name) throws AustinException
    {
        try
        {
            GenCtgSynSyndication found = GenCtgSynSyndicationTable.getByName(ctx, ctx.getCompanyId(), name);
            return (found == null) ? null : new Syndication(ctx, found);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The context's company's export of the id; null when it has none. */
    public static Syndication getById(AustinContext ctx, int id) throws AustinException
    {
        try
        {
            GenCtgSynSyndication found = GenCtgSynSyndicationTable.getById(ctx, ctx.getCompanyId(), id);
            return (found == null) ? null : new Syndication(ctx, found);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** Registers with the scheduler the runner of the export jobs (done once at start). */
    public static void registerRunner()
    {
        ExecutableCache.register(ExecutableEnum.SYNDICATION_ENUM, new JobRunner()
        {
            public String run(AustinContext ctx, Job job, RunningInfoPlus run) throws Exception
            {
                int id = StringUtils.checkInt(job.getParam(JOB_PARAM_SYNDICATION_ID), -1);
                Syndication syn = getById(ctx, id);
                if (syn == null)
                {
                    throw new AustinException("No export " + id);
                }
                return syn.generate(run).getPath();
            }
        });
    }

    public GenCtgSynSyndication getRow()
    {
        return row;
    }

    /** Stores the new export; its name must be given and new in the company. */
    public void insert(AustinContext ctx) throws AustinException
    {
        String name = StringUtils.checkString(row.getName(), "").trim();
        if (name.length() == 0)
        {
            throw new AustinException("An export needs a name");
        }
        if (getByName(ctx, name) != null)
        {
            throw new AustinException("There is an export " + name + " already");
        }
        try
        {
            GenCtgSynSyndicationTable.insert(ctx, row);
        }
        catch (SQLException e)
        {
            throw new AustinException("Cannot store the export " + name, e);
        }
    }

    /** Deletes the export and its job (its files stay in the document store). */
    public void delete() throws AustinException
    {
        try
        {
            if (Checks.isJobIdValid(row.getJobId()))
            {
                Job.stopAllSchedules(ctx, row.getJobId());
            }
            GenCtgSynSyndicationTable.delete(ctx, row.getCompanyId(), row.getId());
        }
        catch (SQLException e)
        {
            throw new AustinException("Cannot delete the export " + row.getName(), e);
        }
    }

    /** Runs the export now: a scheduler job (made on the first run) scheduled at once. */
    public void scheduleNow() throws AustinException
    {
        String description = "Export " + row.getName();
        if (Checks.isJobIdValid(row.getJobId()))
        {
            new Schedule(ctx, row.getJobId(), description, ScheduleTypeEnum.IMMEDIATE_ENUM).insertToDb();
            return;
        }
        Job job = new Job(ctx, ExecutableEnum.SYNDICATION_ENUM, description, ctx.getSecurityContext().getUserId(),
            ctx.getCompanyId(), 'N');
        job.addParam(JOB_PARAM_SYNDICATION_ID, String.valueOf(row.getId()));
        job.addSchedule(new Schedule(ctx, -1, description, ScheduleTypeEnum.IMMEDIATE_ENUM));
        job.insertToDb();
        try
        {
            GenCtgSynSyndicationTable.setJobId(ctx, row.getId(), job.getJobId());
            row.setJobId(job.getJobId());
        }
        catch (SQLException e)
        {
            throw new AustinException("Cannot store the job of the export " + row.getName(), e);
        }
    }

    /**
     * Writes the export's file: the items, mapped onto the destination spec, are given to the
     * export script as items (a list of maps from the destination attributes, by their path with
     * and without the spec's name, to the values), with the catalog as ctg, the script's input
     * parameters as variables and the file as out. The file is then delivered, unless the export
     * has an approval request: then each run waits for the request's approval.
     */
    public IDoc generate(RunningInfoPlus run) throws AustinException
    {
        ICatalog catalog = ctx.getCatalogMgr().getCatalogById(row.getCatalogId());
        if (catalog == null)
        {
            throw new AustinException("The catalog of the export " + row.getName() + " is gone");
        }
        List<Map<String, String>> items = items(catalog, run);
        IDoc scriptDoc = ctx.getDocStoreMgr().get(row.getScriptPath());
        Script script = Script.getScript(ctx, scriptDoc.getContentReader(),
            "true".equals(scriptDoc.getAttribute(DocAttrsEnum.ATTR_JSPLIKE_ENUM.db)));
        HashMap input = new HashMap();
        if (!StringUtils.isEmpty(row.getInputParamsPath()))
        {
            ScriptUtils.readParamsDoc(ctx, row.getInputParamsPath(), input);
        }
        StringWriter text = new StringWriter();
        input.put(ScriptContextEnum.OUT_ENUM.db, new PrintWriter(text, true));
        input.put(ScriptContextEnum.ITEMS_ENUM.db, items);
        input.put(ScriptContextEnum.CTG_ENUM.db, catalog);
        input.put(ScriptContextEnum.CTX_ENUM.db, ctx);
        log(run, "Export " + row.getName() + ": " + items.size() + " items through the script " + row.getScriptPath());
        script.run(ctx, row.getScriptPath(), input);
        String fileName = row.getName() + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()) + ".txt";
        IDoc output = ctx.getDocStoreMgr().create(OUTPUT_DIR + row.getName() + "/" + fileName, true);
        String charset = StringUtils.checkString(row.getCharset(), "UTF-8");
        try
        {
            output.setContent(new ByteArrayInputStream(text.toString().getBytes(charset)));
        }
        catch (UnsupportedEncodingException e)
        {
            output.setContent(text.toString());
        }
        markGenerated(output, fileName);
        log(run, "Output: " + output.getPath());
        GenAppReqRequest request = GenAppReqRequestTable.getById(ctx, row.getCompanyId(), row.getRequestId());
        if (request == null)
        {
            deliver(output, fileName, run);
        }
        else
        {
            // each run is put before the approver as an import's load is: the request is new again, asked by the job's
            // user, its text naming the export and the file, which is delivered once it is approved
            request.setStatus(RequestStatusEnum.NEW_ENUM.db);
            request.setRequesterId(ctx.getSecurityContext().getUserId());
            request.setRequestDate(new Date());
            request.setResponseDate(null);
            request.setResponseTxt(null);
            request.setRequestTxt(row.getName() + ": " + fileName + " - " + ctx.getMessage(ResourceList.MKTPLACES_INFO_PENDING_APPROVAL));
            GenAppReqRequestTable.updateAll(ctx, request);
            log(run, "Not delivered: the export waits for the approval of its request " + row.getRequestId());
        }
        return output;
    }

    /** Hands the file to each of the export's distributions, also those of its groups (each once). */
    void deliver(IDoc output, String fileName, RunningInfoPlus run) throws AustinException
    {
        Set<Integer> done = new HashSet<Integer>();
        List<Distribution> targets = new ArrayList<Distribution>();
        for (int id : ids(row.getDistGrps()))
        {
            DistributionGroup group = DistributionGroup.getById(ctx, id);
            Distribution[] dists = (group == null) ? new Distribution[0] : group.getDistributions(ctx);
            for (int i = 0; i < dists.length; i++)
            {
                if (done.add(Integer.valueOf(dists[i].getDistributionId())))
                {
                    targets.add(dists[i]);
                }
            }
        }
        for (int id : ids(row.getDists()))
        {
            Distribution dist = Distribution.getById(ctx, id);
            if (dist != null && done.add(Integer.valueOf(id)))
            {
                targets.add(dist);
            }
        }
        for (Distribution dist : targets)
        {
            dist.distribute(ctx, output, fileName);
            log(run, "Delivered to " + dist.getName());
        }
    }

    /** Delivers the export's latest file (as its approval completes it). */
    public void deliverLatest() throws AustinException
    {
        String[] files = ctx.getDocStoreMgr().getSubTree(OUTPUT_DIR + row.getName() + "/");
        if (files.length == 0)
        {
            return;
        }
        java.util.Arrays.sort(files);
        String path = files[files.length - 1];
        deliver(ctx.getDocStoreMgr().get(path), path.substring(path.lastIndexOf('/') + 1), null);
    }

    private static int[] ids(String joined)
    {
        StringTokenizer st = new StringTokenizer(StringUtils.checkString(joined, ""), "|");
        int[] ids = new int[st.countTokens()];
        for (int i = 0; i < ids.length; i++)
        {
            ids[i] = StringUtils.checkInt(st.nextToken(), -1);
        }
        return ids;
    }

    /**
     * The export's items, each a map of the destination attributes to the values of the source
     * attributes mapped onto them (a mapping's script, where it has one, computes the value from
     * value, the source value, and item, the source values by attribute path).
     */
    private List<Map<String, String>> items(ICatalog catalog, RunningInfoPlus run) throws AustinException
    {
        try
        {
            int version = row.getVersionId();
            GenCtgItmItem[] rows = GenCtgItmItemTable.getByCatalogVersion(ctx, catalog.getId(), version);
            Set<Integer> chosen = selected(catalog);
            Map<Integer, Map<Integer, String>> values = new HashMap<Integer, Map<Integer, String>>();
            Set<Integer> changed = new HashSet<Integer>();
            boolean differences = SyndicationTypeEnum.DIFFERENCES_ENUM.db.equals(row.getType());
            for (GenCtgItaItemAttributes value : GenCtgItaItemAttributesTable.getByCatalogAtVersion(ctx, catalog.getId(), version))
            {
                Map<Integer, String> ofItem = values.get(Integer.valueOf(value.getItemId()));
                if (ofItem == null)
                {
                    ofItem = new HashMap<Integer, String>();
                    values.put(Integer.valueOf(value.getItemId()), ofItem);
                }
                ofItem.put(Integer.valueOf(value.getNodeId()), value.getValue());
                if (value.getVersionId() > row.getDestVersionId())
                {
                    changed.add(Integer.valueOf(value.getItemId()));
                }
            }
            Map<Integer, String> srcNames = names(catalog.getSpec().getId());
            Map<Integer, String> dstNames = names(row.getMktSpecId());
            GenCtgSmeSpecMapEntry[] mappings = GenCtgSmpSpecMapTable.getEntries(ctx, row.getMapId());
            List<Map<String, String>> items = new ArrayList<Map<String, String>>();
            for (int i = 0; i < rows.length; i++)
            {
                Integer id = Integer.valueOf(rows[i].getId());
                if ((chosen != null && !chosen.contains(id))
                    || (differences && rows[i].getVersionId() <= row.getDestVersionId() && !changed.contains(id)))
                {
                    continue;
                }
                Map<Integer, String> src = values.containsKey(id) ? values.get(id) : new HashMap<Integer, String>();
                Map<String, String> srcByPath = new LinkedHashMap<String, String>();
                for (Iterator<Map.Entry<Integer, String>> it = src.entrySet().iterator(); it.hasNext();)
                {
                    Map.Entry<Integer, String> e = it.next();
                    put(srcByPath, srcNames.get(e.getKey()), e.getValue());
                }
                Map<String, String> item = new LinkedHashMap<String, String>();
                for (int m = 0; m < mappings.length; m++)
                {
                    String value = src.get(Integer.valueOf(mappings[m].getSrcNodeId()));
                    if (!StringUtils.isEmpty(mappings[m].getScript()))
                    {
                        value = mapped(mappings[m].getScript(), value, srcByPath);
                    }
                    put(item, dstNames.get(Integer.valueOf(mappings[m].getDstNodeId())), value);
                }
                items.add(item);
            }
            return items;
        }
        catch (SQLException e)
        {
            throw new AustinException("Cannot read the items of the export " + row.getName(), e);
        }
    }

    /** The ids of the items of the export's selection; null for the whole catalog. */
    private Set<Integer> selected(ICatalog catalog) throws AustinException
    {
        if (!Checks.isSelectionIdValid(row.getSelectionId()))
        {
            return null;
        }
        ISelection selection = ctx.getCatalogMgr().getSelection(ctx, catalog, row.getSelectionId());
        if (selection == null)
        {
            return null;
        }
        Set<Integer> ids = new HashSet<Integer>();
        for (Iterator it = selection.getItemSet(true).getIterator(); it.hasNext();)
        {
            ids.add(Integer.valueOf(((IItem) it.next()).getId()));
        }
        return ids;
    }

    /** The paths of the spec's current nodes by id. */
    private Map<Integer, String> names(int specId) throws SQLException
    {
        Map<Integer, String> names = new HashMap<Integer, String>();
        for (GenCtgNodNode node : GenCtgNodNodeTable.getBySpec(ctx, specId))
        {
            names.put(Integer.valueOf(node.getId()), node.getName());
        }
        return names;
    }

    /** Puts the value under the attribute's path and under its path without the spec's name. */
    private static void put(Map<String, String> map, String path, String value)
    {
        if (path == null)
        {
            return;
        }
        map.put(path, value);
        int slash = path.indexOf('/');
        if (slash > 0 && !map.containsKey(path.substring(slash + 1)))
        {
            map.put(path.substring(slash + 1), value);
        }
    }

    /** The value a mapping's script gives for the source value. */
    private String mapped(String text, String value, Map<String, String> srcByPath) throws AustinException
    {
        Script script = Script.getScript(ctx, new java.io.StringReader(text));
        Map vars = new HashMap();
        vars.put("value", value);
        vars.put("item", srcByPath);
        Object result = script.run(ctx, "spec map script", vars);
        return (result == null) ? null : String.valueOf(result);
    }

    private static void log(RunningInfoPlus run, String line)
    {
        if (run != null)
        {
            run.log(line);
        }
    }

    /** Makes the file a generated file of the destination spec (as generated_files lists them). */
    private void markGenerated(IDoc output, String fileName) throws AustinException
    {
        try
        {
            common.gendb.GenCtgSpcSpecification spec = common.gendb.GenCtgSpcSpecificationTable.getById(ctx, row.getMktSpecId());
            output.setAttribute(DocAttrsEnum.ATTR_TYPE_ENUM.db, common.enum_.gen.FileEnum.TYPE_GENERATED_CATALOG_ENUM.db);
            output.setAttribute(common.enum_.gen.FileEnum.ATTR_MKTPLACE_SPEC_NAME_ENUM.db, (spec == null) ? "" : spec.getName());
            output.setAttribute(common.enum_.gen.FileEnum.ATTR_DATE_CREATED_ENUM.db, ctx.getDateContext().formatJava4DBDateTime(new Date()));
            output.setAttribute(common.enum_.gen.FileEnum.ATTR_SUMMARY_ENUM.db, fileName);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }
}
