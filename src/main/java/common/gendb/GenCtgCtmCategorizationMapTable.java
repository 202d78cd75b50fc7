/*
 * Draws ids for, stores, reads and deletes the company categorization maps in
 * tctg_ctm_categorization_map. Each SQLException is rethrown wrapped in an AustinException, and
 * every statement filters on company id. A new map takes its id from seq_ctg_ctm through
 * getSequence before insertAll stores it. Deleting a map here does not touch its rules or their
 * categories. Those go through the other tables' delByMapId methods, with categories first,
 * because their delete looks up the map's rule ids.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;
import common.error.AustinException;

/** The categorization maps of the companies, table tctg_ctm_categorization_map. */
public class GenCtgCtmCategorizationMapTable extends GenTable
{
    /** A new map id. */
    public static int getSequence(AustinContext ctx) throws AustinException
    {
        try
        {
            return nextId(ctx, "seq_ctg_ctm");
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /**
     * Stores every field of the row, including its map id, so that id must already be set.
     */
    public static void insertAll(AustinContext ctx, GenCtgCtmCategorizationMap row) throws AustinException
    {
        try
        {
            insertRow(ctx, "tctg_ctm_categorization_map", row);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The company's map of the id, or null. */
    public static GenCtgCtmCategorizationMap getByCategoryMapId(AustinContext ctx, int companyId, int categmapId)
        throws AustinException
    {
        try
        {
            // Both the company and the map id must match.
            return selectOne(ctx, GenCtgCtmCategorizationMap.class, "select * from tctg_ctm_categorization_map"
                + " where ctm_company_id = ? and ctm_categmap_id = ?", companyId, categmapId);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The company's maps, by name. */
    public static GenCtgCtmCategorizationMap[] getByCompanyId(AustinContext ctx, int companyId) throws AustinException
    {
        try
        {
            return select(ctx, GenCtgCtmCategorizationMap.class, "select * from tctg_ctm_categorization_map"
                + " where ctm_company_id = ? order by ctm_categmap_name", companyId);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /**
     * Deletes the map row alone; its rules and their categories remain unless removed beforehand.
     */
    public static int delByCategoryMapId(AustinContext ctx, int companyId, int categmapId) throws AustinException
    {
        try
        {
            return update(ctx, "delete from tctg_ctm_categorization_map where ctm_company_id = ? and ctm_categmap_id = ?",
                companyId, categmapId);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }
}
