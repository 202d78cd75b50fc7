package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The attribute groups, table tctg_agr_attr_group. */
public class GenCtgAgrAttrGroupTable extends GenTable
{
    /** The company's attribute groups of the type, by name. */
    public static GenCtgAgrAttrGroup[] getByType(AustinContext ctx, int companyId, String type) throws SQLException
    {
        return select(ctx, GenCtgAgrAttrGroup.class,
            "select * from tctg_agr_attr_group where agr_company_id = ? and agr_type = ? order by agr_name", companyId, type);
    }
}
