/*
 * Maps database rows to plain objects by reflection: each non-static field declared in a row class
 * stands for the column of the same name. select and selectOne bind the parameters, run the query,
 * and build one object per row through rows, which relies on newRow, field and value. insertRow
 * builds its column list from the same fields, and update runs every other statement. Each method
 * takes the connection from the context and closes only the statements and result sets it opens.
 */
package common.gendb;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import common.context.AustinContext;

/**
 * The base of the Gen*Table classes. A row class holds its table's columns as fields of the same
 * names; these methods read and write rows through the context's connection, values always as
 * parameters.
 */
public class GenTable
{
    /** Runs an insert, update or delete; returns the rows it touched. */
    protected static int update(AustinContext ctx, String sql, Object... params) throws SQLException
    {
        Connection conn = ctx.getDBContext().getConnection();
        // Try-with-resources closes the statement even when binding or execution throws; the
        // connection belongs to the context and stays open.
        try (PreparedStatement ps = conn.prepareStatement(sql))
        {
            bind(ps, params);
            return ps.executeUpdate();
        }
    }

    /** The rows of a query as objects of the row class. */
    protected static <T> T[] select(AustinContext ctx, Class<T> rowClass, String sql, Object... params)
        throws SQLException
    {
        Connection conn = ctx.getDBContext().getConnection();
        try (PreparedStatement ps = conn.prepareStatement(sql))
        {
            bind(ps, params);
            try (ResultSet rs = ps.executeQuery())
            {
                // rows must run here, before the result set and statement are closed.
                return rows(rs, rowClass);
            }
        }
    }

    /** The rows of a result set as objects of the row class (for the processors that read a query's rows, inst()). */
    protected static <T> T[] rows(java.sql.ResultSet rs, Class<T> rowClass) throws SQLException
    {
        List<T> rows = new ArrayList<T>();
        ResultSetMetaData md = rs.getMetaData();
        try
        {
            while (rs.next())
            {
                T row = newRow(rowClass);
                // Column labels are lowercased before matching, so upper-case labels from a driver
                // still find the lowercase field names. A column with no field of its name is
                // skipped, and a field with no column keeps its initial value, such as obg_id's
                // -1.
                for (int i = 1; i <= md.getColumnCount(); i++)
                {
                    Field f = field(rowClass, md.getColumnLabel(i).toLowerCase());
                    if (f != null)
                    {
                        f.set(row, value(rs, i, f.getType()));
                    }
                }
                rows.add(row);
            }
        }
        catch (ReflectiveOperationException e)
        {
            // Reflection failures, such as a row class with no no-argument constructor, reach
            // callers as SQLException.
            throw new SQLException(e);
        }
        // A generic array cannot be made with new T[], so Array.newInstance builds one of the real
        // row class and the cast holds. With no rows the array is empty, never null.
        @SuppressWarnings("unchecked")
        T[] result = (T[]) Array.newInstance(rowClass, rows.size());
        return rows.toArray(result);
    }

    /** The first row of a query, or null. */
    protected static <T> T selectOne(AustinContext ctx, Class<T> rowClass, String sql, Object... params)
        throws SQLException
    {
        T[] rows = select(ctx, rowClass, sql, params);
        // The whole result is read and only the first row kept; without an order by, the first row
        // is whichever one the database returns first.
        return (rows.length == 0) ? null : rows[0];
    }

    /** Inserts the row's fields as the columns of the table. */
    protected static int insertRow(AustinContext ctx, String table, Object row) throws SQLException
    {
        // Columns and values come from the same field list, so each value lines up with its column
        // in whatever order getDeclaredFields gives. Example: a GenSecRsmRoleToScriptMap gives
        // insert into tsec_rsm_role_to_script_map (rsm_company_id, rsm_role_id, rsm_script_name)
        // values (?, ?, ?) with its three field values.
        List<Field> fields = columns(row.getClass());
        StringBuilder cols = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        Object[] values = new Object[fields.size()];
        for (int i = 0; i < fields.size(); i++)
        {
            cols.append(i == 0 ? "" : ", ").append(fields.get(i).getName());
            marks.append(i == 0 ? "?" : ", ?");
            try
            {
                values[i] = fields.get(i).get(row);
            }
            catch (IllegalAccessException e)
            {
                throw new SQLException(e);
            }
        }
        // The table and column names go into the SQL text, while the values are bound as
        // parameters.
        return update(ctx, "insert into " + table + " (" + cols + ") values (" + marks + ")", values);
    }

    /** The next value of a sequence of the schema. */
    public static int nextId(AustinContext ctx, String sequence) throws SQLException
    {
        Connection conn = ctx.getDBContext().getConnection();
        // The sequence name is part of the SQL text, not a parameter; the query returns the next
        // value as one row with one column.
        try (PreparedStatement ps = conn.prepareStatement("select nextval('" + sequence + "')");
             ResultSet rs = ps.executeQuery())
        {
            // The cursor must be moved onto the single result row before column 1 can be read.
            rs.next();
            return rs.getInt(1);
        }
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException
    {
        for (int i = 0; i < params.length; i++)
        {
            Object p = params[i];
            // A java.util.Date that is neither a java.sql.Date nor a Timestamp is bound as a
            // Timestamp of the same milliseconds, so the time of day is kept; values that are
            // already SQL date types pass through unchanged.
            if (p instanceof Date && !(p instanceof java.sql.Date) && !(p instanceof Timestamp))
            {
                p = new Timestamp(((Date) p).getTime());
            }
            // JDBC parameters count from 1, so array index i binds placeholder i + 1.
            ps.setObject(i + 1, p);
        }
    }

    private static Object value(ResultSet rs, int i, Class<?> type) throws SQLException
    {
        // Primitive types take their getter's value, which is 0, 0.0 or false for SQL NULL, so a
        // null int column reads as 0.
        if (type == int.class)
        {
            return Integer.valueOf(rs.getInt(i));
        }
        if (type == long.class)
        {
            return Long.valueOf(rs.getLong(i));
        }
        if (type == double.class)
        {
            return Double.valueOf(rs.getDouble(i));
        }
        if (type == boolean.class)
        {
            return Boolean.valueOf(rs.getBoolean(i));
        }
        if (type == Integer.class)
        {
            // Integer keeps SQL NULL as null by checking wasNull after getInt, which would
            // otherwise give 0.
            int v = rs.getInt(i);
            return rs.wasNull() ? null : Integer.valueOf(v);
        }
        if (type == byte[].class)
        {
            return rs.getBytes(i);
        }
        if (type == Date.class)
        {
            // Only fields declared exactly as java.util.Date match here; the column is read as a
            // Timestamp and becomes a Date of the same milliseconds, with null staying null.
            Timestamp t = rs.getTimestamp(i);
            return (t == null) ? null : new Date(t.getTime());
        }
        // Every other field type, String above all, is read with getString.
        return rs.getString(i);
    }

    private static <T> T newRow(Class<T> rowClass) throws ReflectiveOperationException
    {
        Constructor<T> c = rowClass.getDeclaredConstructor();
        // Lets row classes keep their no-argument constructors package-private, as several here
        // do.
        c.setAccessible(true);
        return c.newInstance();
    }

    private static Field field(Class<?> rowClass, String name)
    {
        for (Field f : columns(rowClass))
        {
            // The name must equal the lowercased column label exactly.
            if (f.getName().equals(name))
            {
                return f;
            }
        }
        return null;
    }

    private static List<Field> columns(Class<?> rowClass)
    {
        List<Field> list = new ArrayList<Field>();
        // getDeclaredFields gives only the class's own fields, not inherited ones, so every column
        // field must be declared in the row class itself.
        for (Field f : rowClass.getDeclaredFields())
        {
            // Static fields are skipped, so constants never become columns.
            if (!Modifier.isStatic(f.getModifiers()))
            {
                // Makes package-private fields readable and writable from this class.
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }
}
