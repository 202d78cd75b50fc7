package common.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import common.context.AustinContext;
import common.error.AustinException;

/** Turns the current row of a result set into one record (for a table: its cells). */
public interface IRecordProcessor
{
    Object processRecord(AustinContext ctx, ResultSet rs) throws AustinException, SQLException;
}
