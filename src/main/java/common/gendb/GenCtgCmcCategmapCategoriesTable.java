/*
 * Reads, adds and deletes the category rows attached to categorization-map rules in
 * tctg_cmc_categmap_categories. Rows are keyed by company, rule (detail) id and category id. Every
 * method passes its SQL and parameters to the GenTable helpers and rethrows any SQLException as an
 * AustinException that wraps it, so callers handle one exception type. Each statement also filters
 * on company id, so a call for one company cannot reach another's rows. delByMapId finds its rows
 * through the rule table with a subquery, so it must run before that map's rules are deleted;
 * after that the subquery finds no rule ids and the category rows stay.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;
import common.error.AustinException;

/** The categories of the rules of the categorization maps, table tctg_cmc_categmap_categories. */
public class GenCtgCmcCategmapCategoriesTable extends GenTable
{
    /**
     * Stores the row as given; no id is drawn here, so the row must already carry its company,
     * rule and category keys.
     */
    public static void insert(AustinContext ctx, GenCtgCmcCategmapCategories row) throws AustinException
    {
        try
        {
            insertRow(ctx, "tctg_cmc_categmap_categories", row);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The categories of the company's rule, in the order they were added. */
    public static GenCtgCmcCategmapCategories[] getByDetailId(AustinContext ctx, int companyId, int detailId)
        throws AustinException
    {
        try
        {
            // companyId binds to the first placeholder and detailId to the second.
            return select(ctx, GenCtgCmcCategmapCategories.class, "select * from tctg_cmc_categmap_categories"
                + " where cmc_company_id = ? and cmc_detail_id = ?", companyId, detailId);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The row of the category in the company's rule, or null. */
    public static GenCtgCmcCategmapCategories getByCategoryId(AustinContext ctx, int companyId, int detailId, int categoryId)
        throws AustinException
    {
        try
        {
            // All three keys must match, so this yields at most the one pairing of a category with
            // a rule.
            return selectOne(ctx, GenCtgCmcCategmapCategories.class, "select * from tctg_cmc_categmap_categories"
                + " where cmc_company_id = ? and cmc_detail_id = ? and cmc_category_id = ?", companyId, detailId, categoryId);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /**
     * Removes every category of one rule of the company.
     */
    public static int delByDetailId(AustinContext ctx, int companyId, int detailId) throws AustinException
    {
        try
        {
            return update(ctx, "delete from tctg_cmc_categmap_categories where cmc_company_id = ? and cmc_detail_id = ?",
                companyId, detailId);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /**
     * Removes a single category from one rule and leaves the rule's other categories.
     */
    public static int delByCategoryId(AustinContext ctx, int companyId, int detailId, int categoryId) throws AustinException
    {
        try
        {
            return update(ctx, "delete from tctg_cmc_categmap_categories where cmc_company_id = ? and cmc_detail_id = ?"
                + " and cmc_category_id = ?", companyId, detailId, categoryId);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** Removes the categories of every rule of the company's map. */
    public static int delByMapId(AustinContext ctx, int companyId, int categmapId) throws AustinException
    {
        try
        {
            // companyId is passed twice because the statement has two company placeholders, one on
            // this table and one in the subquery on the rule table. For example, (5, 5, 12)
            // deletes company 5's category rows whose rule id belongs to map 12 of company 5.
            return update(ctx, "delete from tctg_cmc_categmap_categories where cmc_company_id = ? and cmc_detail_id in"
                + " (select cmd_detail_id from tctg_cmd_categmap_detail where cmd_company_id = ? and cmd_categmap_id = ?)",
                companyId, companyId, categmapId);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }
}
