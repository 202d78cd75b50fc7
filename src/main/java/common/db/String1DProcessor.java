/*
 * Turns a result set into a string array of its first column, in row order, through one shared
 * stateless instance.
 */
package common.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import common.context.AustinContext;

/** The first column of every row as a String[]. */
public class String1DProcessor implements IRsProcessor
{
    private static final String1DProcessor INSTANCE = new String1DProcessor();

    public static String1DProcessor inst()
    {
        return INSTANCE;
    }

    public Object process(AustinContext ctx, ResultSet rs) throws SQLException
    {
        List<String> values = new ArrayList<String>();
        while (rs.next())
        {
            // An SQL NULL gives a null element.
            values.add(rs.getString(1));
        }
        // No rows give an empty array, not null.
        return values.toArray(new String[values.size()]);
    }
}
