/*
 * Registers four scheduler job runners and carries out each of them. Each runner reads its job's
 * parameters as integers and calls a static method that reports progress and log text through
 * RunningInfoPlus and returns a result message. The catalog and hierarchy rollbacks first take a
 * lock on their object and release it in a finally block. The catalog rollback compares a version
 * with the latest one, ends the current rows of each changed item and copies the old rows back.
 * The aggregate update runs a stored script on every item of a selection inside an entry processor
 * and saves each item. The hierarchy-map job gathers items by mapped source category, then adds
 * the destination categories and saves only the items that changed.
 */
package com.ibm.ccd.content.common;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ICategory;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.content.interfaces.ICategoryTreeMap;
import com.ibm.ccd.content.interfaces.IItem;
import com.ibm.ccd.content.interfaces.ISelection;
import com.ibm.ccd.docstore.interfaces.IDoc;
import com.ibm.ccd.element.common.AbstractEntryProcessor;
import com.ibm.ccd.scheduler.common.ExecutableCache;
import com.ibm.ccd.scheduler.common.Job;
import com.ibm.ccd.scheduler.common.JobRunner;
import com.ibm.ccd.scheduler.common.RunningInfoPlus;

import common.context.AustinContext;
import common.enum_.gen.ContainerTypeEnum;
import common.enum_.gen.DiffTypeEnum;
import common.enum_.gen.DocAttrsEnum;
import common.enum_.gen.EntryProcessorTypeEnum;
import common.enum_.gen.ExecutableEnum;
import common.enum_.gen.LockObjectEnum;
import common.enum_.gen.SaveEventTypeEnum;
import common.enum_.gen.ScriptContextEnum;
import common.error.AustinException;
import common.gendb.GenCtgIcmItemCategoryMap;
import common.gendb.GenCtgIcmItemCategoryMapTable;
import common.gendb.GenCtgItaItemAttributes;
import common.gendb.GenCtgItaItemAttributesTable;
import common.gendb.GenCtgItmItem;
import common.gendb.GenCtgItmItemTable;
import common.gendb.GenTable;
import common.interpreter.engine.Script;
import common.interpreter.util.ScriptUtils;
import common.util.MultiTypeList;
import common.util.StringUtils;

/**
 * The scheduler's runners of the jobs on versions and items that pages schedule, registered at
 * start: a catalog rollback (ROLLBACK: catalog_id, version_id), a hierarchy rollback
 * (CTR_ROLLBACK: ctr_id, version_id), an aggregate update (AGGREGATEUPDATEITEMS: catalog_id,
 * sel_id, scriptPath, params_path) and a hierarchy map's item update (CCMUPDATEITEMS:
 * src_cat_tree_id, dst_cat_tree_id).
 */
public class VersionJobs
{
    /** Registers the runners with the scheduler. */
    public static void register()
    {
        // Each kind of executable is tied to an anonymous runner; ids are read with -1 and
        // versions with Container.LATEST as the second argument to checkInt.
        ExecutableCache.register(ExecutableEnum.ROLLBACK_ENUM, new JobRunner()
        {
            public String run(AustinContext ctx, Job job, RunningInfoPlus run) throws Exception
            {
                return rollbackCatalog(ctx, StringUtils.checkInt(job.getParam("catalog_id"), -1),
                    StringUtils.checkInt(job.getParam("version_id"), Container.LATEST), run);
            }
        });
        ExecutableCache.register(ExecutableEnum.CTR_ROLLBACK_ENUM, new JobRunner()
        {
            public String run(AustinContext ctx, Job job, RunningInfoPlus run) throws Exception
            {
                return rollbackCategoryTree(ctx, StringUtils.checkInt(job.getParam("ctr_id"), -1),
                    StringUtils.checkInt(job.getParam("version_id"), Container.LATEST), run);
            }
        });
        ExecutableCache.register(ExecutableEnum.AGGREGATEUPDATEITEMS_ENUM, new JobRunner()
        {
            public String run(AustinContext ctx, Job job, RunningInfoPlus run) throws Exception
            {
                return aggregateUpdate(ctx, StringUtils.checkInt(job.getParam("catalog_id"), -1),
                    StringUtils.checkInt(job.getParam("sel_id"), -1), job.getParam("scriptPath"), job.getParam("params_path"), run);
            }
        });
        ExecutableCache.register(ExecutableEnum.CCMUPDATEITEMS_ENUM, new JobRunner()
        {
            public String run(AustinContext ctx, Job job, RunningInfoPlus run) throws Exception
            {
                return applyCategoryTreeMap(ctx, StringUtils.checkInt(job.getParam("src_cat_tree_id"), -1),
                    StringUtils.checkInt(job.getParam("dst_cat_tree_id"), -1), run);
            }
        });
    }

    /**
     * Makes the catalog's items what they were at the version: items added since end, items
     * deleted or changed since get their rows of the version back as new current rows. The change
     * is itself a version of the catalog.
     */
    static String rollbackCatalog(AustinContext ctx, int ctgId, int versionId, RunningInfoPlus run) throws Exception
    {
        // The cast to Catalog is needed for newChangeVersion below.
        Catalog catalog = (Catalog) ctx.getCatalogMgr().getCatalogById(ctgId);
        if (catalog == null)
        {
            throw new AustinException("No catalog " + ctgId);
        }
        // The lock is taken before the try, so a failed lock throws without reaching the unlock in
        // finally.
        if (!ctx.getLockMgr().lock(LockObjectEnum.CATALOG_ENUM, ctgId))
        {
            throw new AustinException("The catalog " + catalog.getName() + " is in use");
        }
        try
        {
            // Compares the target version with the latest one; each map below is keyed by item id.
            CatalogDifferences diff = new CatalogDifferences(ctx, catalog, versionId, Container.LATEST);
            HashMap added = diff.getItems(ctx, DiffTypeEnum.ADDED_ENUM);
            HashMap deleted = diff.getItems(ctx, DiffTypeEnum.DELETED_ENUM);
            HashMap modified = diff.getItems(ctx, DiffTypeEnum.MODIFIED_ENUM);
            int total = added.size() + deleted.size() + modified.size();
            run.setProgress(0, total, "Rolling back catalog " + catalog.getName());
            // Nothing to undo: it returns before any version is created, and the finally block
            // still releases the lock.
            if (total == 0)
            {
                return "Catalog " + catalog.getName() + " is already at the version";
            }
            // ended closes the current rows and begun opens the restored ones; both are taken only
            // once there is work to do.
            int ended = catalog.newChangeVersion();
            int begun = GenTable.nextId(ctx, "seq_ctg_ver");
            int done = 0;
            // Items added since the version are only ended, so they have no current rows
            // afterwards.
            for (Iterator it = added.keySet().iterator(); it.hasNext();)
            {
                endItem(ctx, ((Integer) it.next()).intValue(), ended);
                // done counts every item once across the three loops, so it reaches total; for
                // example, 2 added, 3 modified and 1 deleted give total 6.
                run.setProgress(++done, total, null);
            }
            // Changed items are ended and then rewritten from their rows at the version; deleted
            // items below get the same two steps.
            for (Iterator it = modified.keySet().iterator(); it.hasNext();)
            {
                int itemId = ((Integer) it.next()).intValue();
                endItem(ctx, itemId, ended);
                restoreItem(ctx, itemId, ctgId, versionId, begun);
                run.setProgress(++done, total, null);
            }
            for (Iterator it = deleted.keySet().iterator(); it.hasNext();)
            {
                int itemId = ((Integer) it.next()).intValue();
                endItem(ctx, itemId, ended);
                restoreItem(ctx, itemId, ctgId, versionId, begun);
                run.setProgress(++done, total, null);
            }
            // The counts are the sizes of the three difference maps, not the number of rows
            // written.
            String result = "Catalog " + catalog.getName() + " rolled back: " + added.size() + " removed, " + modified.size()
                + " restored, " + deleted.size() + " brought back";
            run.log(result);
            return result;
        }
        finally
        {
            ctx.getLockMgr().unlock(LockObjectEnum.CATALOG_ENUM, ctgId);
        }
    }

    /** Ends the item's current rows at the version. */
    private static void endItem(AustinContext ctx, int itemId, int version) throws SQLException
    {
        // Ends the item row, then the attribute rows, then the category-map rows, all at the same
        // version.
        GenCtgItmItemTable.endCurrent(ctx, itemId, version);
        GenCtgItaItemAttributesTable.endCurrent(ctx, itemId, version);
        GenCtgIcmItemCategoryMapTable.endCurrent(ctx, itemId, version);
    }

    /** Writes the item's rows of the version as its current rows, beginning at the new version. */
    private static void restoreItem(AustinContext ctx, int itemId, int ctgId, int versionId, int begun) throws SQLException
    {
        // Reads all item rows of the catalog at the version and keeps only the one with this id,
        // which is re-inserted with the context's company and begun.
        for (GenCtgItmItem row : GenCtgItmItemTable.getByCatalogVersion(ctx, ctgId, versionId))
        {
            if (row.getId() == itemId)
            {
                GenCtgItmItemTable.insert(ctx, new GenCtgItmItem(itemId, ctx.getCompanyId(), ctgId, row.getPrimaryKey(), begun));
            }
        }
        // Each attribute value of the version is copied under its node id into a new row that
        // starts at begun.
        for (GenCtgItaItemAttributes a : GenCtgItaItemAttributesTable.getByItemVersion(ctx, itemId, versionId))
        {
            GenCtgItaItemAttributesTable.insert(ctx, new GenCtgItaItemAttributes(ctx.getCompanyId(), ctgId, itemId, a.getNodeId(),
                a.getValue(), begun));
        }
        // Category mappings of the version are restored for every hierarchy, keeping their
        // hierarchy and category ids.
        for (GenCtgIcmItemCategoryMap m : GenCtgIcmItemCategoryMapTable.getByItemVersion(ctx, itemId, versionId))
        {
            GenCtgIcmItemCategoryMapTable.insert(ctx, new GenCtgIcmItemCategoryMap(ctx.getCompanyId(), ctgId, itemId,
                m.getCategoryTreeId(), m.getCategoryId(), begun));
        }
    }

    /**
     * Makes the hierarchy's versioned rows (its attributes) what they were at the version, by
     * storing the hierarchy as read at that version. Its categories keep their one version.
     */
    static String rollbackCategoryTree(AustinContext ctx, int ctrId, int versionId, RunningInfoPlus run) throws Exception
    {
        // The hierarchy is read as it was at the version; saving it below makes that state the
        // current one.
        ICategoryTree tree = ctx.getCatalogMgr().getCategoryTreeByIdVersion(ctrId, versionId);
        if (tree == null)
        {
            throw new AustinException("No hierarchy " + ctrId);
        }
        if (!ctx.getLockMgr().lock(LockObjectEnum.CATEGORY_TREE_ENUM, ctrId))
        {
            throw new AustinException("The hierarchy " + tree.getName() + " is in use");
        }
        try
        {
            run.setProgress(0, 1, "Rolling back hierarchy " + tree.getName());
            ArrayList errors = new ArrayList();
            // Save errors are collected into the list instead of being thrown; any error is raised
            // as one exception, and the lock is still released in finally.
            tree.toDB(0, errors, SaveEventTypeEnum.OTHER_ENUM);
            if (!errors.isEmpty())
            {
                throw new AustinException(errors.toString());
            }
            run.setProgress(1, 1, null);
            String result = "Hierarchy " + tree.getName() + " rolled back to version " + versionId;
            run.log(result);
            return result;
        }
        finally
        {
            ctx.getLockMgr().unlock(LockObjectEnum.CATEGORY_TREE_ENUM, ctrId);
        }
    }

    /**
     * Runs the script on each item of the catalog's selection (current_entry the item, ctg the
     * catalog, the input parameters document's values as variables) and stores each item.
     */
    static String aggregateUpdate(AustinContext ctx, int ctgId, int selId, String scriptPath, String paramsPath,
        RunningInfoPlus run) throws Exception
    {
        ICatalog catalog = ctx.getCatalogMgr().getCatalogById(ctgId);
        if (catalog == null)
        {
            throw new AustinException("No catalog " + ctgId);
        }
        // the selection of the id, or the entire catalog (the id of the entire catalog's selection)
        ISelection selection = (selId == new EntireCatalogSelection(ctx, catalog).getId()) ? new EntireCatalogSelection(ctx, catalog)
            : ctx.getCatalogMgr().getSelection(ctx, catalog, selId);
        // Both a missing selection and a null result from the manager end the job before the
        // script is loaded.
        if (selection == null)
        {
            throw new AustinException("No selection " + selId);
        }
        IDoc scriptDoc = ctx.getDocStoreMgr().get(scriptPath, true);
        // The script is treated as JSP-like only when the document's attribute is exactly "true".
        boolean jspLike = "true".equals(scriptDoc.getAttribute(DocAttrsEnum.ATTR_JSPLIKE_ENUM));
        Script script = Script.getScript(ctx, scriptDoc.getContentReader(), jspLike);
        ArrayList items = new ArrayList();
        // Items are collected first so the total for progress is known and the same list can be
        // given to the entry processor.
        for (Iterator it = selection.getItemSet(true).getIterator(); it.hasNext();)
        {
            items.add(it.next());
        }
        StringWriter text = new StringWriter();
        // The writer flushes automatically, and it serves as both out and err for the script;
        // everything written is logged once after the run.
        PrintWriter out = new PrintWriter(text, true);
        run.setProgress(0, items.size(), "Updating the items of " + catalog.getName());
        // A one-element array serves as the counter because the anonymous class can only capture a
        // local variable that is not reassigned.
        int[] done = new int[1];
        // each item is an entry of an item macro run (item_processor_runs)
        new AbstractEntryProcessor(ctx, EntryProcessorTypeEnum.ITEM_MACRO_ENUM)
        {
            protected String processEntry(Object entry) throws Exception
            {
                // A stop request is seen only between items, by throwing before the script runs on
                // the next one.
                if (run.isStopRequested())
                {
                    throw new AustinException("Stopped");
                }
                IItem item = (IItem) entry;
                HashMap input = new HashMap();
                // The parameters document is read again for each item, so each run starts from a
                // fresh map and values set by one item do not carry over.
                ScriptUtils.readParamsDoc(ctx, paramsPath, input);
                input.put(ScriptContextEnum.CURRENT_ENTRY_ENUM.db, item);
                input.put(ScriptContextEnum.CTG_ENUM.db, catalog);
                input.put(ScriptContextEnum.CTX_ENUM.db, ctx);
                input.put(ScriptContextEnum.OUT_ENUM.db, out);
                input.put(ScriptContextEnum.ERR_ENUM.db, out);
                script.run(ctx, "Aggregate update " + scriptPath, input);
                ((Item) item).toDB();
                // Progress advances after the item is saved.
                run.setProgress(++done[0], items.size(), null);
                return item.getPrimaryKey();
            }
        }.run(ContainerTypeEnum.CATALOG_ENUM, catalog.getId(), items);
        // The log gets the script's output only when something was written.
        if (text.getBuffer().length() > 0)
        {
            run.log(text.toString());
        }
        // The count is every item of the selection, whatever the per-item outcome.
        return items.size() + " items of " + catalog.getName() + " updated";
    }

    /**
     * Puts the items in the source hierarchy's mapped categories also into the categories the
     * hierarchy map gives them in the destination hierarchy (each item of every catalog once).
     */
    static String applyCategoryTreeMap(AustinContext ctx, int srcCtrId, int dstCtrId, RunningInfoPlus run) throws Exception
    {
        ICategoryTree src = ctx.getCatalogMgr().getCategoryTreeById(srcCtrId);
        ICategoryTree dst = ctx.getCatalogMgr().getCategoryTreeById(dstCtrId);
        // The map from the source hierarchy to the destination hierarchy gives the destination
        // category ids for each source category.
        ICategoryTreeMap map = src.getCategoryTreeMap(dst);
        // item id -> [catalog id, source category ids...]
        Map<Integer, MultiTypeList> itemCategories = new LinkedHashMap<Integer, MultiTypeList>();
        Map<Integer, Integer> itemCatalog = new HashMap<Integer, Integer>();
        // Mappings to source categories with no destination are skipped. The linked map keeps
        // items in the order they are first seen, and the catalog of each item's first row is kept
        // in itemCatalog. For example, an item in source categories 3 and 8, where only 3 has a
        // destination, is collected with [3].
        for (GenCtgIcmItemCategoryMap m : GenCtgIcmItemCategoryMapTable.getByCategoryTree(ctx, srcCtrId))
        {
            if (map.getDstCategoryIdList(m.getCategoryId()).size() == 0)
            {
                continue;
            }
            Integer itemId = Integer.valueOf(m.getItemId());
            if (!itemCategories.containsKey(itemId))
            {
                itemCategories.put(itemId, new MultiTypeList());
                itemCatalog.put(itemId, Integer.valueOf(m.getCatalogId()));
            }
            itemCategories.get(itemId).addInt(m.getCategoryId());
        }
        run.setProgress(0, itemCategories.size(), "Updating the items of " + src.getName() + " to " + dst.getName());
        int done = 0;
        int changed = 0;
        for (Map.Entry<Integer, MultiTypeList> e : itemCategories.entrySet())
        {
            // An item whose catalog or item can no longer be found is skipped, but it still counts
            // toward progress.
            ICatalog catalog = ctx.getCatalogMgr().getCatalogById(itemCatalog.get(e.getKey()).intValue());
            IItem item = (catalog == null) ? null : catalog.getItemById(e.getKey().intValue());
            // The item is saved and counted only when it gained at least one category.
            if (item != null && addMappedCategories((Item) item, dst, map, e.getValue()))
            {
                ((Item) item).toDB();
                changed++;
            }
            run.setProgress(++done, itemCategories.size(), null);
        }
        String result = changed + " items put into categories of " + dst.getName();
        run.log(result);
        return result;
    }

    /** Adds the destination categories of the item's source categories it is not in yet; true where it gained one. */
    private static boolean addMappedCategories(Item item, ICategoryTree dst, ICategoryTreeMap map, MultiTypeList srcCategories)
        throws AustinException
    {
        // The size of the mapping list is compared before and after the adds. For example, 2
        // entries before and 3 after adding category 21 give true; when the adds leave the size
        // unchanged, the result is false and the item is not saved.
        int before = item.__getEEMs().size();
        for (int i = 0; i < srcCategories.size(); i++)
        {
            MultiTypeList dstIds = map.getDstCategoryIdList(srcCategories.getInt(i));
            for (int j = 0; j < dstIds.size(); j++)
            {
                ICategory category = dst.getCategory(dstIds.getInt(j));
                item.addToCategoryMapAndCCMCategories(category);
            }
        }
        return item.__getEEMs().size() > before;
    }
}
