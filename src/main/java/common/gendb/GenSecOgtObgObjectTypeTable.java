package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The object types of the access control groups, table tsec_ogt_obg_object_type. */
public class GenSecOgtObgObjectTypeTable extends GenTable
{
    public static GenSecOgtObgObjectType[] getByObg(AustinContext ctx, int obgId) throws SQLException
    {
        return select(ctx, GenSecOgtObgObjectType.class, "select * from tsec_ogt_obg_object_type where ogt_obg_id = ? order by ogt_obt_id",
            obgId);
    }

    /** Adds the type to the group where the group has not got it. */
    public static void add(AustinContext ctx, GenSecOgtObgObjectType row) throws SQLException
    {
        if (selectOne(ctx, GenSecOgtObgObjectType.class, "select * from tsec_ogt_obg_object_type where ogt_obg_id = ? and ogt_obt_id = ?",
            row.ogt_obg_id, row.ogt_obt_id) == null)
        {
            insertRow(ctx, "tsec_ogt_obg_object_type", row);
        }
    }
}
