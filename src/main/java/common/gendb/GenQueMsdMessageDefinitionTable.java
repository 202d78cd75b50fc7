package common.gendb;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import common.context.AustinContext;
import common.db.IRsProcessor;

/**
 * The message types of the companies, table tque_msd_message_definition. inst() is the processor
 * that makes the rows of a query over the table into GenQueMsdMessageDefinition[].
 */
public class GenQueMsdMessageDefinitionTable extends GenTable implements IRsProcessor
{
    private static final GenQueMsdMessageDefinitionTable INSTANCE = new GenQueMsdMessageDefinitionTable();

    public static GenQueMsdMessageDefinitionTable inst()
    {
        return INSTANCE;
    }

    public Object process(AustinContext ctx, ResultSet rs) throws SQLException
    {
        List<GenQueMsdMessageDefinition> rows = new ArrayList<GenQueMsdMessageDefinition>();
        while (rs.next())
        {
            rows.add(new GenQueMsdMessageDefinition(rs.getInt("msd_type_id"), rs.getInt("msd_company_id"),
                rs.getString("msd_message_type")));
        }
        return rows.toArray(new GenQueMsdMessageDefinition[rows.size()]);
    }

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
