/*
 * Builds a parameterised Query over system_range on the test database and checks that the derived
 * count, order-plus-range and row-number queries keep its parameter. It also checks that setErrMsg
 * becomes the message of the exception a failing query throws.
 */
package common.db;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import common.appsvr.Browser;
import common.context.DBContext;
import common.error.AustinException;
import org.junit.jupiter.api.Test;

class QueryTest
{
    /** Count, order, range and row number wrap the query and keep its values in place. */
    @Test
    void derivedQueriesKeepTheValues() throws Exception
    {
        Browser.port();
        DBContext db = new DBContext();
        try
        {
            // With the parameter 3, the rows are x = 4..9, six rows in all.
            IQuery q = new Query(db, "select x, 10 - x from system_range(1, 9) where x > ?", new Object[] { 3 });
            assertEquals(6, ((int[]) q.getCountQuery().execute(Int1DProcessor.inst()))[0]);
            // Ordered on column 1 with true, the rows run 9 down to 4; range 1 to 3 keeps
            // positions 1 and 2, that is 8 and 7, counting from zero with the end excluded.
            assertArrayEquals(new String[] { "8", "7" },
                (String[]) q.getOrderByQuery(1, true).getRangeQuery(1, 3).execute(String1DProcessor.inst()));
            // The expected 2 matches ascending order counted from zero: 4, 5, 6.
            assertEquals(2, ((int[]) q.getRowNumberQuery(new String[] { "x" }, "x = 6").execute(Int1DProcessor.inst()))[0]);
            IQuery bad = db.newQuery("select no_such_column from dual");
            bad.setErrMsg("the message of the page");
            // The message set on the query replaces the database's own error text.
            assertEquals("the message of the page", assertThrows(AustinException.class, () -> bad.execute()).getMessage());
        }
        finally
        {
            db.cleanUp();
        }
    }
}
