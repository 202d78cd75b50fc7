/*
 * Applies a posted customize form in one transaction. It loads the user's page and its instances
 * and handles a delete request. It then checks the instance and page limits, creates or renames
 * the page, and deletes, reorders and inserts instances before committing. Removals and moves
 * affect only instance ids found on the loaded page, so ids from other pages are ignored.
 * StayOnCustomizeThisPage carries a limit message the user can act on, while AustinException
 * signals a missing page or an unknown module.
 */
package com.ibm.ccd.customization.common;

import java.sql.SQLException;

import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenPerPagPage;
import common.gendb.GenPerPagPageTable;
import common.gendb.GenPerPrfPreferences;
import common.gendb.GenPerPrfPreferencesTable;
import common.locale.ResourceList;

/** Saves what the customize screen posts: the page's title and the instances removed, moved and added. */
public class SaveCustomize
{
    /** The most pages a user may have. */
    static final int MAX_PAGES = 10;

    /** The most module instances on one page. */
    static final int MAX_INSTANCES = 5;

    /** Refuses changes that the user should correct on the customize screen. */
    public static class StayOnCustomizeThisPage extends Exception
    {
        public StayOnCustomizeThisPage(String msg)
        {
            super(msg);
        }

        public String toString()
        {
            return getMessage();
        }
    }

    /**
     * Applies the changes to the user's page, or to a new page when pageId is 0, and returns the
     * page's id (0 once the page is deleted). remove lists instance ids, move pairs of (order,
     * instance id), add pairs of (module id, order), all comma-separated; "-1" or "" is none.
     */
    public static int makePageChanges(AustinContext ctx, int userId, int companyId, int pageId, String pageName,
        String remove, String move, String add, String deletePage)
        throws StayOnCustomizeThisPage, AustinException, SQLException
    {
        // The transaction starts before any read or write, so the changes below are committed
        // together at one of the two commit calls.
        ctx.getDBContext().useTransaction();
        GenPerPagPage page = null;
        GenPerPrfPreferences[] instances = new GenPerPrfPreferences[0];
        if (pageId != 0)
        {
            page = GenPerPagPageTable.getPage(ctx, pageId, userId);
            if (page == null)
            {
                throw new AustinException(ctx.getMessage(ResourceList.CUSTOMIZATION_INFO_CHANGES_NOT_SAVED));
            }
            instances = GenPerPrfPreferencesTable.getPageInstances(ctx, pageId, userId);
        }
        // A page's instances are deleted before the page itself. For a new page there is nothing
        // to delete, and 0 is returned without a commit.
        if ("1".equals(deletePage))
        {
            if (page != null)
            {
                for (GenPerPrfPreferences inst : instances)
                {
                    GenPerPrfPreferencesTable.delete(ctx, inst.getInstanceId(), userId);
                }
                GenPerPagPageTable.delete(ctx, pageId);
                ctx.getDBContext().commit();
            }
            return 0;
        }

        int[] removeIds = parse(remove);
        int[] movePairs = parse(move);
        int[] addPairs = parse(add);
        // The limit applies to the final count. For example, 3 instances, add "1,3,2,4" (two
        // pairs) and one removed id on the page give 3 + 2 - 1 = 4, within 5. Removed ids not on
        // the page do not lower the count.
        int count = instances.length + addPairs.length / 2;
        for (int id : removeIds)
        {
            count -= (onPage(instances, id)) ? 1 : 0;
        }
        if (count > MAX_INSTANCES)
        {
            throw new StayOnCustomizeThisPage(ctx.getMessage(ResourceList.CUSTOMIZATION_ERROR_ATTEMPTING_TO_INSERT)
                + " " + count + " " + ctx.getMessage(ResourceList.CUSTOMIZATION_INFO_NO_OF_MODULE_INSTANCES_ON_PAGE)
                + " " + MAX_INSTANCES);
        }

        if (page == null)
        {
            GenPerPagPage[] pages = GenPerPagPageTable.getUserPages(ctx, userId);
            // A new page is refused once the user already has MAX_PAGES pages.
            if (pages.length >= MAX_PAGES)
            {
                throw new StayOnCustomizeThisPage(
                    ctx.getMessage(ResourceList.CUSTOMIZATION_INFO_CHANGES_NOT_SAVED).toString());
            }
            // The new page takes the order after the last page returned, e.g. orders 0, 1, 4 give
            // 5; with no pages it starts at 0.
            int order = (pages.length == 0) ? 0 : pages[pages.length - 1].getOrder() + 1;
            page = GenPerPagPageTable.insert(ctx, companyId, userId, pageName, order);
        }
        else
        {
            GenPerPagPageTable.updateTitle(ctx, pageId, pageName);
        }

        // Each removed id must be among the instances loaded above; other ids are skipped without
        // error.
        for (int id : removeIds)
        {
            if (onPage(instances, id))
            {
                GenPerPrfPreferencesTable.delete(ctx, id, userId);
            }
        }
        // Move pairs are (order, instance id). The i + 1 bound drops a trailing odd value, e.g.
        // "2,17,5" only moves instance 17 to order 2.
        for (int i = 0; i + 1 < movePairs.length; i += 2)
        {
            if (onPage(instances, movePairs[i + 1]))
            {
                GenPerPrfPreferencesTable.updateOrder(ctx, movePairs[i + 1], userId, movePairs[i]);
            }
        }
        for (int i = 0; i + 1 < addPairs.length; i += 2)
        {
            // An unknown module id throws before the commit below is reached.
            if (!Modules.exists(addPairs[i]))
            {
                throw new AustinException(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_INVALID_MODULE_MONIKER));
            }
            // When a page was just inserted, page holds the new row, so the additions attach to
            // the new page.
            GenPerPrfPreferencesTable.insert(ctx, page.getId(), userId, addPairs[i], addPairs[i + 1]);
        }
        ctx.getDBContext().commit();
        return page.getId();
    }

    /**
     * Keeps removals and moves to instances already on this page.
     */
    private static boolean onPage(GenPerPrfPreferences[] instances, int instanceId)
    {
        for (GenPerPrfPreferences inst : instances)
        {
            if (inst.getInstanceId() == instanceId)
            {
                return true;
            }
        }
        return false;
    }

    private static int[] parse(String list)
    {
        String s = list.trim();
        // A list of "-1" or an empty string means none; any other entry that is not an integer
        // throws NumberFormatException.
        if (s.length() == 0 || "-1".equals(s))
        {
            return new int[0];
        }
        String[] parts = s.split(",");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++)
        {
            values[i] = Integer.parseInt(parts[i].trim());
        }
        return values;
    }
}
