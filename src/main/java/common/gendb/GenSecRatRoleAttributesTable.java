/*
 * Keeps named attribute values per role. get reads one attribute, and set updates it or inserts it
 * when the update matched no row. The deletes drop one attribute or all of a role's. The singleton
 * from inst() is also a result-set processor that builds GenSecRatRoleAttributes[] by column name,
 * apart from the reflective mapping the static methods use.
 */
package common.gendb;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import common.context.AustinContext;
import common.db.IRsProcessor;

/**
 * The attributes of the roles, table tsec_rat_role_attributes. inst() is the processor that makes
 * the rows of a query over the table into GenSecRatRoleAttributes[].
 */
public class GenSecRatRoleAttributesTable extends GenTable implements IRsProcessor
{
    /**
     * Holds no state, so one instance serves every caller.
     */
    private static final GenSecRatRoleAttributesTable INSTANCE = new GenSecRatRoleAttributesTable();

    public static GenSecRatRoleAttributesTable inst()
    {
        return INSTANCE;
    }

    public Object process(AustinContext ctx, ResultSet rs) throws SQLException
    {
        List<GenSecRatRoleAttributes> rows = new ArrayList<GenSecRatRoleAttributes>();
        while (rs.next())
        {
            // Columns are read by name, so the query must select all four; a null rat_attr_value
            // is kept as null, and getAttrValue shows it as "".
            rows.add(new GenSecRatRoleAttributes(rs.getInt("rat_company_id"), rs.getInt("rat_role_id"), rs.getString("rat_name"),
                rs.getString("rat_attr_value")));
        }
        // With no rows the result is an empty array, not null.
        return rows.toArray(new GenSecRatRoleAttributes[rows.size()]);
    }

    public static GenSecRatRoleAttributes get(AustinContext ctx, int roleId, String name) throws SQLException
    {
        return selectOne(ctx, GenSecRatRoleAttributes.class, "select * from tsec_rat_role_attributes where rat_role_id = ? and rat_name = ?",
            roleId, name);
    }

    /** Sets the role's attribute to the value, adding it where the role has none. */
    public static void set(AustinContext ctx, GenSecRatRoleAttributes row) throws SQLException
    {
        // An update that matches no row returns 0, and only then is the row inserted. The match is
        // by role and name, so the company id plays no part in finding an existing attribute.
        if (update(ctx, "update tsec_rat_role_attributes set rat_attr_value = ? where rat_role_id = ? and rat_name = ?",
            row.rat_attr_value, row.rat_role_id, row.rat_name) == 0)
        {
            // The insert writes all four fields, company id included, which the update path leaves
            // unchanged.
            insertRow(ctx, "tsec_rat_role_attributes", row);
        }
    }

    public static int delete(AustinContext ctx, int roleId, String name) throws SQLException
    {
        return update(ctx, "delete from tsec_rat_role_attributes where rat_role_id = ? and rat_name = ?", roleId, name);
    }

    public static int delByRole(AustinContext ctx, int roleId) throws SQLException
    {
        return update(ctx, "delete from tsec_rat_role_attributes where rat_role_id = ?", roleId);
    }
}
