package common.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import common.context.AustinContext;
import common.error.AustinException;

/** Turns the result set of a query into the object that the query's caller gets back. */
public interface IRsProcessor
{
    Object process(AustinContext ctx, ResultSet rs) throws AustinException, SQLException;
}
