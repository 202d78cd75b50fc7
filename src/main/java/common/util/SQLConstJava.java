package common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import common.context.AustinContext;

/**
 * SQL texts and values that the program's classes build into their queries: dates for comparisons,
 * the spec explorer's node queries and the clauses of the attribute selection's node query. Numbers
 * go in as numbers; search texts are escaped for a quoted literal.
 */
public class SQLConstJava
{
    /** A date as users enter it (MM-dd-yyyy) in the form DBConst.getDateFormatStr compares (yyyy-MM-dd); other text unchanged. */
    public static String getComparatorDateFormat(AustinContext ctx, String date)
    {
        try
        {
            SimpleDateFormat in = new SimpleDateFormat("MM-dd-yyyy");
            in.setLenient(false);
            return new SimpleDateFormat("yyyy-MM-dd").format(in.parse(date));
        }
        catch (ParseException e)
        {
            return date;
        }
    }

    /**
     * Puts the clone category into every catalog's item mapping of the original category: a copy,
     * at the version, of each current row of tctg_icm_item_category_map of the original category
     * (of the company and hierarchy), for the new category.
     */
    public static String categoryToDBCloneCategorySetMappings(int newCategoryId, int versionId, int companyId, int nextVersionId,
        int originalCategoryId, int ctrId)
    {
        return "insert into tctg_icm_item_category_map (icm_company_id, icm_catalog_id, icm_item_id, icm_category_tree_id,"
            + " icm_category_id, icm_version_id, icm_next_version_id) select icm_company_id, icm_catalog_id, icm_item_id,"
            + " icm_category_tree_id, " + newCategoryId + ", " + versionId + ", " + nextVersionId
            + " from tctg_icm_item_category_map where icm_company_id = " + companyId + " and icm_category_id = " + originalCategoryId
            + " and icm_category_tree_id = " + ctrId + " and icm_next_version_id = " + nextVersionId;
    }

    /**
     * The categories of other hierarchies that the company's category-to-category map associates
     * with the listed categories, as of the version: rows [hierarchy id, category id]. The map is
     * table tctg_ccm_categ_categ_map (the category maps' part keeps it); no ids give no rows.
     */
    public static String ccmGetAssociatedCategoriesFromQuery(int companyId, int versionId, MultiTypeList categoryIds)
    {
        StringBuffer ids = new StringBuffer();
        for (int i = 0; categoryIds != null && i < categoryIds.size(); i++)
        {
            ids.append(i == 0 ? "" : ", ").append(categoryIds.getInt(i));
        }
        return "select distinct ccm_dst_ctr_id, ccm_dst_cat_id from tctg_ccm_cat_cat_map where ccm_company_id = " + companyId
            + " and ccm_version_id <= " + versionId + " and ccm_next_version_id >= " + versionId
            + " and ccm_src_cat_id in (" + ((ids.length() == 0) ? "-1" : ids.toString()) + ")";
    }

    /** The current nodes (rows [node id, node name, spec name, spec id]) of the node id, in the spec of the id if valid. */
    public static String specExplorerServerSearchQuery(int specId, int nodeId)
    {
        StringBuffer sb = new StringBuffer("select nod_id, nod_name, spc_name, spc_id from nod, spc where nod_id = ").append(nodeId)
            .append(" and nod_next_version_id = 999999999 and spc_id = nod_spec_id and spc_next_version_id = 999999999");
        if (specId != -1)
        {
            sb.append(" and spc_id = ").append(specId);
        }
        return sb.toString();
    }

    /**
     * The current child nodes (rows [node name, node id, type]) of the node (an id as text), whose
     * names are like the search text if one is given.
     */
    public static String specExplorerServerDynamicSelectionBrowseNodeQuery(String nodeId, String search)
    {
        StringBuffer sb = new StringBuffer("select distinct nod_name, nod_id, noa_value from noh, nod, noa where noh_parent_node_id = ")
            .append(StringUtils.checkInt(nodeId, -1))
            .append(" and noh_next_version_id = 999999999 and nod_id = noh_child_node_id and nod_next_version_id = 999999999")
            .append(" and noa_node_id = nod_id and noa_next_version_id = 999999999 and noa_name = 'TYPE'");
        if (search != null && search.length() > 0)
        {
            sb.append(" and upper(nod_name) like '").append(StringUtils.escapeSqlSearch(search)).append("'");
        }
        return sb.append(" order by nod_name").toString();
    }

    /**
     * The FROM clause of the attribute selection's node query: the hierarchy (noh), the nodes (nod)
     * and their type attribute (noa_type), with the given extra tables (each null for none), the
     * attribute collections' nodes (agd) if asked, and, if asked, their LOCALIZED attribute
     * (noa_localized, null where the node has none).
     */
    public static String attributeSelectionGetNodesQueryStrGetFromSubClause(String extraTables, String moreTables,
        boolean withAttrGroups, boolean withLocalized)
    {
        StringBuffer sb = new StringBuffer(" FROM noh, nod");
        if (extraTables != null)
        {
            sb.append(", ").append(extraTables);
        }
        if (moreTables != null)
        {
            sb.append(", ").append(moreTables);
        }
        if (withAttrGroups)
        {
            sb.append(", agd");
        }
        sb.append(", noa noa_type");
        if (withLocalized)
        {
            sb.append(" LEFT OUTER JOIN noa noa_localized ON noa_localized.noa_node_id = noa_type.noa_node_id")
                .append(" AND noa_localized.noa_name = 'LOCALIZED' AND noa_localized.noa_next_version_id = 999999999");
        }
        return sb.toString();
    }

    /** The joins the WHERE clause of the attribute selection's node query adds after the type attribute (the localized join is in the FROM clause). */
    public static String attributeSelectionGetNodesQueryStrGetWhereClauseJoins1()
    {
        return "";
    }

    /**
     * The current nodes of the spec that the attribute collection holds, as of the version: rows
     * [node name, node id, how it is included (L listed, R by the whole spec), node order]; the
     * nodes of a spec taken in whole are its attribute nodes (groupings left out) but those marked
     * with the excluded value.
     */
    public static String attributeGroupServerGetAttrsForSpecQuery(int specId, int attrGroupId, int versionId, String excluded)
    {
        String agn = " from agn where agn_attr_group_id = " + attrGroupId + " and agn_spec_id = " + specId
            + " and agn_version_id <= " + versionId + " and agn_next_version_id >= " + versionId;
        String hierarchy = " noh_spec_id = " + specId + " and noh_version_id <= " + versionId + " and noh_next_version_id >= " + versionId
            + " and nod_version_id <= " + versionId + " and nod_next_version_id >= " + versionId;
        return "select nod_name, nod_id, agn_included, noh_order from ("
            + "select nod_name, nod_id, agn_included, noh_order from agn, noh, nod where agn_attr_group_id = " + attrGroupId
            + " and agn_spec_id = " + specId + " and agn_version_id <= " + versionId + " and agn_next_version_id >= " + versionId
            + " and agn_included = 'L' and noh_child_node_id = agn_node_id and nod_id = agn_node_id and" + hierarchy
            + " union all "
            + "select nod_name, nod_id, 'R' agn_included, noh_order from noh, nod where exists (select 1" + agn + " and agn_included = 'R')"
            + " and nod_id = noh_child_node_id and" + hierarchy
            + " and nod_id not in (select agn_node_id" + agn + " and agn_included = '" + excluded.replace("'", "''") + "')"
            + " and not exists (select 1 from noa where noa_node_id = nod_id and noa_name = 'TYPE' and noa_value = 'GROUPING'"
            + " and noa_next_version_id = 999999999)"
            + ") q_attrs";
    }
}
