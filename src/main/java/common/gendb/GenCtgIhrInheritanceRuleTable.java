/*
 * Reads and writes inheritance rules and their detail rows through GenTable's select, selectOne,
 * update and insertRow, letting each SQLException pass to the caller. Details refer to a rule only
 * by its id, so a new rule's id comes from nextId before the rule row and then its targets and
 * collections are inserted. getDetails and getByTargetNode read the two detail kinds back, and
 * delete removes a rule's details before the rule itself.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The inheritance rules (tctg_ihr_inheritance_rule) with their targets and collections (tctg_ihd_inheritance_detail). */
public class GenCtgIhrInheritanceRuleTable extends GenTable
{
    /**
     * Draws the next value of seq_ctg_ihr, to be passed as the id of a new
     * GenCtgIhrInheritanceRule.
     */
    public static int nextId(AustinContext ctx) throws SQLException
    {
        return nextId(ctx, "seq_ctg_ihr");
    }

    public static int insert(AustinContext ctx, GenCtgIhrInheritanceRule row) throws SQLException
    {
        return insertRow(ctx, "tctg_ihr_inheritance_rule", row);
    }

    /**
     * Matches the rule by id alone, without the company.
     */
    public static int updateName(AustinContext ctx, int id, String name) throws SQLException
    {
        return update(ctx, "update tctg_ihr_inheritance_rule set ihr_name = ? where ihr_id = ?", name, id);
    }

    /** Deletes the rule with its targets and collections. */
    public static int delete(AustinContext ctx, int companyId, int id) throws SQLException
    {
        // Details are removed first, by rule id only, as detail rows carry no company column; the
        // count returned is that of rule rows, so 0 means no rule of the company had the id.
        update(ctx, "delete from tctg_ihd_inheritance_detail where ihd_rule_id = ?", id);
        return update(ctx, "delete from tctg_ihr_inheritance_rule where ihr_company_id = ? and ihr_id = ?", companyId, id);
    }

    public static GenCtgIhrInheritanceRule getById(AustinContext ctx, int companyId, int id) throws SQLException
    {
        // The rule of the id within the company, through selectOne.
        return selectOne(ctx, GenCtgIhrInheritanceRule.class, "select * from tctg_ihr_inheritance_rule where ihr_company_id = ?"
            + " and ihr_id = ?", companyId, id);
    }

    public static GenCtgIhrInheritanceRule getByName(AustinContext ctx, int companyId, String name) throws SQLException
    {
        return selectOne(ctx, GenCtgIhrInheritanceRule.class, "select * from tctg_ihr_inheritance_rule where ihr_company_id = ?"
            + " and ihr_name = ?", companyId, name);
    }

    /** The company's rules, by name. */
    public static GenCtgIhrInheritanceRule[] getByCompany(AustinContext ctx, int companyId) throws SQLException
    {
        // ihr_name is ordered as stored, without the upper() that the feed and lookup table lists
        // use.
        return select(ctx, GenCtgIhrInheritanceRule.class, "select * from tctg_ihr_inheritance_rule where ihr_company_id = ?"
            + " order by ihr_name", companyId);
    }

    /** The company's rules whose source is the container, by name. */
    public static GenCtgIhrInheritanceRule[] getBySource(AustinContext ctx, int companyId, String sourceType, int sourceId)
        throws SQLException
    {
        // sourceType is a ContainerTypeEnum name, matched as text against ihr_source_type.
        return select(ctx, GenCtgIhrInheritanceRule.class, "select * from tctg_ihr_inheritance_rule where ihr_company_id = ?"
            + " and ihr_source_type = ? and ihr_source_id = ? order by ihr_name", companyId, sourceType, sourceId);
    }

    /** The company's rules that have the container among their targets and a collection holding the spec node. */
    public static GenCtgIhrInheritanceRule[] getByTargetNode(AustinContext ctx, int companyId, String targetType, int targetId, int nodeId)
        throws SQLException
    {
        // Both exists tests must hold: a T row naming the container, and a G row whose object id
        // is an attribute collection with an agd row for the node. E.g. target id 12 and node 40
        // match a rule with a T row of that type and id 12 and a G row for collection 7 when agd
        // holds group 7 with node 40.
        return select(ctx, GenCtgIhrInheritanceRule.class, "select * from tctg_ihr_inheritance_rule where ihr_company_id = ?"
            + " and exists (select 1 from tctg_ihd_inheritance_detail where ihd_rule_id = ihr_id and ihd_kind = 'T'"
            + " and ihd_object_type = ? and ihd_object_id = ?)"
            + " and exists (select 1 from tctg_ihd_inheritance_detail, agd where ihd_rule_id = ihr_id and ihd_kind = 'G'"
            + " and agd_attr_group_id = ihd_object_id and agd_node_id = ?) order by ihr_id", companyId, targetType, targetId, nodeId);
    }

    /** The rule's targets or collections (kind T or G), in their order. */
    public static GenCtgIhdInheritanceDetail[] getDetails(AustinContext ctx, int ruleId, String kind) throws SQLException
    {
        // kind is GenCtgIhdInheritanceDetail.TARGET or GROUP; ihd_seq gives each row's place, for
        // targets their place in the path.
        return select(ctx, GenCtgIhdInheritanceDetail.class, "select * from tctg_ihd_inheritance_detail where ihd_rule_id = ?"
            + " and ihd_kind = ? order by ihd_seq", ruleId, kind);
    }

    public static int insertDetail(AustinContext ctx, GenCtgIhdInheritanceDetail row) throws SQLException
    {
        // The row's rule id must be that of a rule for getDetails and getByTargetNode to find it.
        return insertRow(ctx, "tctg_ihd_inheritance_detail", row);
    }

    public static int deleteDetails(AustinContext ctx, int ruleId) throws SQLException
    {
        // Removes the rule's rows of both kinds, leaving the rule row in place.
        return update(ctx, "delete from tctg_ihd_inheritance_detail where ihd_rule_id = ?", ruleId);
    }
}
