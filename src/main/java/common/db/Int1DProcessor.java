/*
 * Reads every row of a result set and keeps each row's first column as an int, in row order; no
 * rows give an empty array.
 */
package common.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import common.context.AustinContext;

/** The first column of every row as an int[] (a count query gives one value). */
public class Int1DProcessor implements IRsProcessor
{
    private static final Int1DProcessor INSTANCE = new Int1DProcessor();

    public static Int1DProcessor inst()
    {
        return INSTANCE;
    }

    public Object process(AustinContext ctx, ResultSet rs) throws SQLException
    {
        // The row count is unknown until the set is read, so values are gathered in a list and
        // copied into an array afterwards.
        List<Integer> values = new ArrayList<Integer>();
        while (rs.next())
        {
            values.add(Integer.valueOf(rs.getInt(1)));
        }
        int[] result = new int[values.size()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = values.get(i).intValue();
        }
        return result;
    }
}
