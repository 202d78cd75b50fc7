/*
 * Maps users to organization categories. insert adds one mapping, getByUser lists a user's
 * categories in id order, and delByUser removes them all, returning how many rows went.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** Which users belong to which organizations, table tsec_uom_user_organization_map. */
public class GenSecUomUserOrganizationMapTable extends GenTable
{
    public static int insert(AustinContext ctx, GenSecUomUserOrganizationMap uom) throws SQLException
    {
        return insertRow(ctx, "tsec_uom_user_organization_map", uom);
    }

    public static GenSecUomUserOrganizationMap[] getByUser(AustinContext ctx, int userId) throws SQLException
    {
        return select(ctx, GenSecUomUserOrganizationMap.class,
            "select * from tsec_uom_user_organization_map where uom_user_id = ? order by uom_category_id", userId);
    }

    public static int delByUser(AustinContext ctx, int userId) throws SQLException
    {
        // Returns 0 when the user had no organizations; the user row itself is not touched.
        return update(ctx, "delete from tsec_uom_user_organization_map where uom_user_id = ?", userId);
    }
}
