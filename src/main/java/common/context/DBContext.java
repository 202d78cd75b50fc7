package common.context;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

/**
 * The database connection of one request. It opens on first use; useTransaction turns off
 * auto-commit until cleanUp, which closes it and rolls back what was not committed.
 */
public class DBContext
{
    private static DataSource dataSource;

    private Connection connection;
    private boolean transaction;

    /** Sets where every context takes its connections from; called once at start. */
    public static void setDataSource(DataSource source)
    {
        dataSource = source;
    }

    public Connection getConnection() throws SQLException
    {
        if (connection == null)
        {
            connection = dataSource.getConnection();
            connection.setAutoCommit(!transaction);
        }
        return connection;
    }

    /** A connection taken from getConnection stays open until cleanUp; another one is closed. */
    public void releaseConnection(Connection conn) throws SQLException
    {
        if (conn != null && conn != connection)
        {
            conn.close();
        }
    }

    public void useTransaction()
    {
        useTransaction(true);
    }

    /** Turns the transaction on or off; turning it off commits what is pending. */
    public void useTransaction(boolean use)
    {
        transaction = use;
        try
        {
            if (connection != null)
            {
                connection.setAutoCommit(!use);
            }
        }
        catch (SQLException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Groups the writes that follow into one batch: they are held in the transaction and reach
     * the database together at commit (or not at all at rollback).
     */
    public void useBatch()
    {
        useTransaction(true);
    }

    /** A query of the given SQL text on this context's connection. */
    public common.db.IQuery newQuery(String sql)
    {
        return new common.db.Query(this, sql, null);
    }

    public void commit()
    {
        try
        {
            if (connection != null && !connection.getAutoCommit())
            {
                connection.commit();
            }
        }
        catch (SQLException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public void rollback()
    {
        try
        {
            if (connection != null && !connection.getAutoCommit())
            {
                connection.rollback();
            }
        }
        catch (SQLException e)
        {
            common.logger.Logger.getLogger("db").error("rollback", e);
        }
    }

    public void cleanUp()
    {
        if (connection != null)
        {
            rollback();
            try
            {
                connection.close();
            }
            catch (SQLException e)
            {
                common.logger.Logger.getLogger("db").error("close", e);
            }
            connection = null;
        }
        transaction = false;
    }

    /** Runs a statement of the given SQL text; a failure is an AustinException (so the caller's transaction can be undone). */
    public int executeUpdate(String sql) throws common.error.AustinException
    {
        try (Statement st = getConnection().createStatement())
        {
            return st.executeUpdate(sql);
        }
        catch (SQLException e)
        {
            throw new common.error.AustinException(e);
        }
    }

    /** The rows of a query, each column as a string. */
    public String[][] executeQuery(String sql) throws SQLException
    {
        List<String[]> rows = new ArrayList<String[]>();
        try (Statement st = getConnection().createStatement(); ResultSet rs = st.executeQuery(sql))
        {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next())
            {
                String[] row = new String[md.getColumnCount()];
                for (int i = 0; i < row.length; i++)
                {
                    row[i] = rs.getString(i + 1);
                }
                rows.add(row);
            }
        }
        return rows.toArray(new String[rows.size()][]);
    }
}
