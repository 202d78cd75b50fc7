/*
 * Reads, inserts and deletes the named values of the companies' message types, each found by
 * company id, type id and attribute name.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The named values of the message types, table tque_mtd_queue_msg_type_detail. */
public class GenQueMtdQueueMsgTypeDetailTable extends GenTable
{
    /**
     * Looks up one named value of a type, for example the attribute "ROLES" with its comma list of
     * role ids.
     */
    public static GenQueMtdQueueMsgTypeDetail getByIdAttrName(AustinContext ctx, int companyId, int typeId,
        String attrName) throws SQLException
    {
        return selectOne(ctx, GenQueMtdQueueMsgTypeDetail.class, "select * from tque_mtd_queue_msg_type_detail "
            + "where mtd_company_id = ? and mtd_type_id = ? and mtd_attr_name = ?", companyId, typeId, attrName);
    }

    public static int insert(AustinContext ctx, GenQueMtdQueueMsgTypeDetail row) throws SQLException
    {
        return insertRow(ctx, "tque_mtd_queue_msg_type_detail", row);
    }

    /** Deletes every value of the message type. */
    public static int delById(AustinContext ctx, int companyId, int typeId) throws SQLException
    {
        // Clears every attribute of the type at once, whatever its name.
        return update(ctx, "delete from tque_mtd_queue_msg_type_detail where mtd_company_id = ? and mtd_type_id = ?",
            companyId, typeId);
    }

    public static int delByIdAttrName(AustinContext ctx, int companyId, int typeId, String attrName)
        throws SQLException
    {
        // Removes only the one attribute and leaves the type's other values in place.
        return update(ctx, "delete from tque_mtd_queue_msg_type_detail where mtd_company_id = ? and mtd_type_id = ? "
            + "and mtd_attr_name = ?", companyId, typeId, attrName);
    }
}
