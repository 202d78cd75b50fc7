package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The message types of the companies, table tque_msd_message_definition. */
public class GenQueMsdMessageDefinitionTable extends GenTable
{
    public static GenQueMsdMessageDefinition getById(AustinContext ctx, int companyId, int typeId) throws SQLException
    {
        return selectOne(ctx, GenQueMsdMessageDefinition.class,
            "select * from tque_msd_message_definition where msd_company_id = ? and msd_type_id = ?", companyId, typeId);
    }

    /** The company's message type of the name, or null. */
    public static GenQueMsdMessageDefinition getByMessageType(AustinContext ctx, int companyId, String messageType)
        throws SQLException
    {
        return selectOne(ctx, GenQueMsdMessageDefinition.class,
            "select * from tque_msd_message_definition where msd_company_id = ? and msd_message_type = ?", companyId,
            messageType);
    }

    /** A new message type id. */
    public static int getSequence(AustinContext ctx) throws SQLException
    {
        return nextId(ctx, "seq_que_msd");
    }

    /** Inserts the row with the id it holds (from getSequence). */
    public static int insertAll(AustinContext ctx, GenQueMsdMessageDefinition row) throws SQLException
    {
        return insertRow(ctx, "tque_msd_message_definition", row);
    }

    public static int delById(AustinContext ctx, int companyId, int typeId) throws SQLException
    {
        return update(ctx, "delete from tque_msd_message_definition where msd_company_id = ? and msd_type_id = ?",
            companyId, typeId);
    }
}
