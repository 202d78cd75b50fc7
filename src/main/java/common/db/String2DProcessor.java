/*
 * Copies every remaining row into a string array of all its columns, returning the rows in
 * result-set order through one shared stateless instance.
 */
package common.db;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import common.context.AustinContext;

/** Every row, each column as a string: a String[][]. */
public class String2DProcessor implements IRsProcessor
{
    private static final String2DProcessor INSTANCE = new String2DProcessor();

    public static String2DProcessor inst()
    {
        return INSTANCE;
    }

    public Object process(AustinContext ctx, ResultSet rs) throws SQLException
    {
        List<String[]> rows = new ArrayList<String[]>();
        ResultSetMetaData md = rs.getMetaData();
        while (rs.next())
        {
            String[] row = new String[md.getColumnCount()];
            for (int i = 0; i < row.length; i++)
            {
                // JDBC columns start at 1, so array index i reads column i + 1; an SQL NULL stays
                // null.
                row[i] = rs.getString(i + 1);
            }
            rows.add(row);
        }
        // No rows give an empty outer array.
        return rows.toArray(new String[rows.size()][]);
    }
}
