package com.ibm.ccd.content.common;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.IItem;
import com.ibm.ccd.docstore.interfaces.IDoc;
import com.ibm.ccd.element.common.AbstractEntryProcessor;
import com.ibm.ccd.element.interfaces.ISpec;
import com.ibm.ccd.scheduler.common.ExecutableCache;
import com.ibm.ccd.scheduler.common.Job;
import com.ibm.ccd.scheduler.common.JobRunner;
import com.ibm.ccd.scheduler.common.RunningInfoPlus;
import com.ibm.ccd.scheduler.common.Schedule;

import common.context.AustinContext;
import common.enum_.gen.CatalogCatalogExportTypeEnum;
import common.enum_.gen.ContainerTypeEnum;
import common.enum_.gen.EntryProcessorTypeEnum;
import common.enum_.gen.ExecutableEnum;
import common.enum_.gen.ScheduleTypeEnum;
import common.error.AustinException;
import common.gendb.GenCtgCceCtlgCtlgExport;
import common.gendb.GenCtgCceCtlgCtlgExportTable;
import common.gendb.GenCtgItmItem;
import common.gendb.GenCtgItmItemTable;
import common.gendb.GenCtgSmeSpecMapEntry;
import common.gendb.GenCtgSmpSpecMapTable;
import common.gendb.GenSchSchSchedule;
import common.interpreter.engine.Script;
import common.util.Checks;
import common.util.StringUtils;

/**
 * A catalog to catalog export (a row of tctg_cce_ctlg_ctlg_export): the items of a selection of
 * the source catalog (or all its items) copied into the destination catalog by a scheduler job.
 * Each item goes through the spec map (each mapped attribute of the destination takes the value of
 * its source attribute), then the export's script, which gets the destination item (item) and the
 * source item (sourceItem) and may change the destination item, then it is saved: as a new item,
 * or over the destination's item of the same primary key. The saving is an item save run of the
 * entry processors, listed with the item processor runs.
 */
public class CatalogToCatalogExport
{
    /** The kind of script (the folder /scripts/type_N/ it is in) an export type runs. */
    public static class ScriptType extends common.enum_.Enum
    {
        public static final ScriptType CATALOG_EXPORT = new ScriptType(23, "CATALOG_CATALOG_EXPORT", "Catalog to catalog export");

        private ScriptType(int num, String db, String str)
        {
            super(num, db, str);
        }
    }

    /** The job parameter naming the export a job runs. */
    public static final String EXPORT_ID = "export_id";

    private final AustinContext ctx;
    private final GenCtgCceCtlgCtlgExport row;

    public CatalogToCatalogExport(AustinContext ctx, GenCtgCceCtlgCtlgExport row)
    {
        this.ctx = ctx;
        this.row = row;
    }

    public GenCtgCceCtlgCtlgExport getRow()
    {
        return row;
    }

    /** The kind of script an export of the type runs: all types run catalog to catalog export scripts. */
    public static ScriptType mapExportTypeToScriptType(CatalogCatalogExportTypeEnum type)
    {
        return ScriptType.CATALOG_EXPORT;
    }

    /** The company's export of the id; an error where there is none. */
    public static CatalogToCatalogExport getById(AustinContext ctx, int id) throws AustinException
    {
        GenCtgCceCtlgCtlgExport row = GenCtgCceCtlgCtlgExportTable.getById(ctx, ctx.getCompanyId(), id);
        if (row == null)
        {
            throw new AustinException("No catalog to catalog export " + id);
        }
        return new CatalogToCatalogExport(ctx, row);
    }

    /** The company's export of the name, or null. */
    public static CatalogToCatalogExport getByName(AustinContext ctx, String name) throws AustinException
    {
        try
        {
            GenCtgCceCtlgCtlgExport row = GenCtgCceCtlgCtlgExportTable.getByName(ctx, ctx.getCompanyId(), name);
            return (row == null) ? null : new CatalogToCatalogExport(ctx, row);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** Deletes the company's export of the id; an error where there is none. */
    public static void deleteById(AustinContext ctx, int id) throws AustinException
    {
        try
        {
            if (GenCtgCceCtlgCtlgExportTable.delete(ctx, ctx.getCompanyId(), id) == 0)
            {
                throw new AustinException("No catalog to catalog export " + id);
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** Stores the new export under a new id; its name must be new among the company's exports. */
    public void insert(AustinContext ctx) throws AustinException
    {
        if (StringUtils.isEmpty(row.getName()) || getByName(ctx, row.getName()) != null)
        {
            throw new AustinException("The export needs a name of its own");
        }
        try
        {
            row.setId(GenCtgCceCtlgCtlgExportTable.nextId(ctx));
            GenCtgCceCtlgCtlgExportTable.insert(ctx, row);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /**
     * Schedules the export to run now: its job (made on its first run, with the export's id as
     * parameter) gets an immediate schedule. Returns the schedule's id.
     */
    public int runNow(AustinContext ctx) throws AustinException
    {
        String description = "Catalog to catalog export " + row.getName();
        Schedule schedule = new Schedule(ctx, row.getJobId(), description, ScheduleTypeEnum.IMMEDIATE_ENUM);
        if (Checks.isJobIdValid(row.getJobId()))
        {
            schedule.insertToDb();
        }
        else
        {
            Job job = new Job(ctx, ExecutableEnum.CTG_TO_CTG_EXPORT_ENUM, description, ctx.getSecurityContext().getUserId(),
                ctx.getCompanyId(), 'N');
            job.addParam(EXPORT_ID, Integer.toString(row.getId()));
            job.addSchedule(schedule);
            job.insertToDb();
            row.setJobId(job.getJobId());
            try
            {
                GenCtgCceCtlgCtlgExportTable.updateJobId(ctx, row.getId(), job.getJobId());
            }
            catch (SQLException e)
            {
                throw new AustinException(e);
            }
        }
        return ((GenSchSchSchedule) schedule).getScheduleId();
    }

    /** Registers the runner of the export jobs with the scheduler. */
    public static void register()
    {
        ExecutableCache.register(ExecutableEnum.CTG_TO_CTG_EXPORT_ENUM, new JobRunner()
        {
            public String run(AustinContext ctx, Job job, RunningInfoPlus run) throws Exception
            {
                CatalogToCatalogExport export = getById(ctx, StringUtils.checkInt(job.getParam(EXPORT_ID), -1));
                return export.export(run);
            }
        });
    }

    /** Copies the items into the destination catalog; returns what was done. */
    String export(RunningInfoPlus run) throws AustinException
    {
        ICatalog source = ctx.getCatalogMgr().getCatalogById(row.getSrcCatalogId());
        ICatalog destination = ctx.getCatalogMgr().getCatalogById(row.getDestCatalogId());
        if (source == null || destination == null)
        {
            throw new AustinException("The source or destination catalog of export " + row.getName() + " is gone");
        }
        List items = new ArrayList();
        if (Checks.isSelectionIdValid(row.getSrcSelectionId()))
        {
            for (Iterator it = ctx.getCatalogMgr().getSelection(ctx, source, row.getSrcSelectionId()).getItemSet(true).getIterator(); it.hasNext();)
            {
                items.add(it.next());
            }
        }
        else
        {
            try
            {
                GenCtgItmItem[] rows = GenCtgItmItemTable.getByCatalog(ctx, source.getId());
                for (int i = 0; i < rows.length; i++)
                {
                    items.add(new Item(ctx, rows[i]));
                }
            }
            catch (SQLException e)
            {
                throw new AustinException(e);
            }
        }
        run.setProgress(0, items.size(), "Exporting " + items.size() + " items to " + destination.getName());
        ItemSaver saver = new ItemSaver(ctx, destination, mappings(), script());
        int runId = saver.run(ContainerTypeEnum.CATALOG_ENUM, destination.getId(), items);
        run.setProgress(items.size(), items.size(), "Exported to " + destination.getName());
        return "Exported " + saver.saved + " of " + items.size() + " items to " + destination.getName() + " (item save run " + runId + ")";
    }

    private GenCtgSmeSpecMapEntry[] mappings() throws AustinException
    {
        try
        {
            return (row.getSpecMapId() > 0) ? GenCtgSmpSpecMapTable.getEntries(ctx, row.getSpecMapId()) : new GenCtgSmeSpecMapEntry[0];
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    private Script script() throws AustinException
    {
        IDoc doc = StringUtils.isEmpty(row.getScriptPath()) ? null : ctx.getDocStoreMgr().get(row.getScriptPath(), false);
        String text = (doc == null) ? null : doc.getContent();
        return StringUtils.isEmpty(text) ? null : Script.getScript(ctx, new StringReader(text));
    }

    /** The item save of an export: each source item mapped, scripted and saved into the destination. */
    private static class ItemSaver extends AbstractEntryProcessor
    {
        private final ICatalog destination;
        private final GenCtgSmeSpecMapEntry[] mappings;
        private final Script script;
        private final int keyNode;
        private int saved;

        ItemSaver(AustinContext ctx, ICatalog destination, GenCtgSmeSpecMapEntry[] mappings, Script script)
        {
            super(ctx, EntryProcessorTypeEnum.ITEM_SAVE_ENUM);
            this.destination = destination;
            this.mappings = mappings;
            this.script = script;
            ISpec spec = destination.getSpec();
            this.keyNode = (spec == null) ? -1 : spec.getPrimaryKeyAttribute();
        }

        protected String processEntry(Object entry) throws Exception
        {
            Item src = (Item) entry;
            String dstKey = null;
            for (int i = 0; i < mappings.length; i++)
            {
                if (keyNode > 0 && mappings[i].getDstNodeId() == keyNode)
                {
                    dstKey = src.getAttributeValue(mappings[i].getSrcNodeId());
                }
            }
            if (StringUtils.isEmpty(dstKey))
            {
                dstKey = src.getPrimaryKey();
            }
            Item dst = existing(dstKey);
            if (dst == null)
            {
                dst = (Item) destination.newItem();
            }
            for (int i = 0; i < mappings.length; i++)
            {
                dst.setAttributeValue(mappings[i].getDstNodeId(), src.getAttributeValue(mappings[i].getSrcNodeId()));
            }
            String key = (keyNode > 0) ? dst.getAttributeValue(keyNode) : null;
            if (StringUtils.isEmpty(key))
            {
                key = src.getPrimaryKey();
                if (keyNode > 0)
                {
                    dst.setAttributeValue(keyNode, key);
                }
            }
            dst.setPrimaryKey(key);
            String output = "";
            if (script != null)
            {
                StringWriter text = new StringWriter();
                java.io.PrintWriter out = new java.io.PrintWriter(text);
                Map vars = new HashMap();
                vars.put("item", dst);
                vars.put("sourceItem", src);
                vars.put("out", out);
                script.run(ctx, vars);
                out.flush();
                output = text.toString().trim();
            }
            dst.toDB();
            saved++;
            return src.getPrimaryKey() + " -> " + dst.getPrimaryKey() + (output.length() > 0 ? ": " + output : "");
        }

        /** The destination's current item of the primary key, or null. */
        private Item existing(String key) throws SQLException
        {
            GenCtgItmItem[] rows = GenCtgItmItemTable.getByCatalog(ctx, destination.getId());
            for (int i = 0; i < rows.length; i++)
            {
                if (rows[i].getPrimaryKey() != null && rows[i].getPrimaryKey().equals(key))
                {
                    return new Item(ctx, rows[i]);
                }
            }
            return null;
        }
    }
}
