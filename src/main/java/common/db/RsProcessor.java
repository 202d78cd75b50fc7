package common.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import common.context.AustinContext;
import common.error.AustinException;

/** Reads every row of a result set through a record processor; the result is the list of records. */
public class RsProcessor implements IRsProcessor
{
    private final IRecordProcessor recordProcessor;

    public RsProcessor(IRecordProcessor recordProcessor)
    {
        this.recordProcessor = recordProcessor;
    }

    public Object process(AustinContext ctx, ResultSet rs) throws AustinException, SQLException
    {
        List<Object> records = new ArrayList<Object>();
        while (rs.next())
        {
            records.add(recordProcessor.processRecord(ctx, rs));
        }
        return records;
    }
}
