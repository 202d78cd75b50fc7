package common.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;

/**
 * The SQL texts that the administration pages build and run themselves (analysing tables,
 * explaining a statement, the size distribution of the document store's files). Names that reach
 * them were checked by the page against the database's own lists.
 */
public class SQLConstJSP
{
    /** Updates the statistics the database keeps of the table. */
    public static String getAnalyzeTableSQL(String table)
    {
        return "ANALYZE TABLE " + table;
    }

    /** Updates the statistics of the index: those of its table's columns, which the database keeps per table. */
    public static String getAnalyzeIndexSQL(String table, String index)
    {
        return "ANALYZE TABLE " + table;
    }

    /**
     * A select statement: the columns of the table (with the joined tables, separated by ',',
     * or null), DISTINCT when distinct; the where parts joined as they come (each after the first
     * starts with its own AND/OR) when where; then the group by columns, the having condition and
     * the order by columns when their flags are set.
     */
    public static String getSelectQuery(String[] columns, String table, boolean where, boolean distinct, String joinTables,
        String[] whereParts, boolean groupBy, String[] groupByColumns, boolean having, String havingCondition, boolean orderBy,
        String[] orderByColumns)
    {
        StringBuilder sql = new StringBuilder("SELECT ").append(distinct ? "DISTINCT " : "").append(join(columns, ", "))
            .append(" FROM ").append(table).append(StringUtils.isEmpty(joinTables) ? "" : ", " + joinTables);
        String condition = join(whereParts, "");
        if (where && condition.trim().length() > 0)
        {
            sql.append(" WHERE ").append(condition);
        }
        if (groupBy && groupByColumns != null && groupByColumns.length > 0)
        {
            sql.append(" GROUP BY ").append(join(groupByColumns, ", "));
        }
        if (having && !StringUtils.isEmpty(havingCondition))
        {
            sql.append(" HAVING ").append(havingCondition);
        }
        if (orderBy && orderByColumns != null && orderByColumns.length > 0)
        {
            sql.append(" ORDER BY ").append(join(orderByColumns, ", "));
        }
        return sql.toString();
    }

    private static String join(String[] parts, String separator)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; parts != null && i < parts.length; i++)
        {
            sb.append(i == 0 ? "" : separator).append(StringUtils.checkString(parts[i], ""));
        }
        return sb.toString();
    }

    /** Deletes the rows of the table that meet the condition. */
    public static String getDeleteSQL(String table, String condition)
    {
        return "DELETE FROM " + table + " WHERE " + condition;
    }

    /**
     * Stores the plan of the statement in PLAN_TABLE under the id (column idColumn); the database
     * function EXPLAIN_PLAN (explainPlan below) works the plan out.
     */
    public static String getExplainPlanSQL(String idColumn, String id, String statement)
    {
        return "INSERT INTO PLAN_TABLE (" + idColumn + ", PLAN) VALUES ('" + id.replace("'", "''") + "', EXPLAIN_PLAN('"
            + statement.replace("'", "''") + "'))";
    }

    /** The plan stored under the id, a line a row. */
    public static String getExplainPlanQueryStmt(String id)
    {
        return "SELECT PLAN FROM PLAN_TABLE WHERE STATEMENT_ID = '" + id.replace("'", "''") + "'";
    }

    /** The database function EXPLAIN_PLAN: the plan of a query as the database explains it. */
    public static String explainPlan(Connection conn, String statement) throws SQLException
    {
        StringBuilder plan = new StringBuilder();
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("EXPLAIN " + statement))
        {
            while (rs.next())
            {
                plan.append(rs.getString(1)).append('\n');
            }
        }
        return plan.toString().trim();
    }

    /**
     * The size distribution of the document store's files of the companies (ids separated by
     * ','), whose path is like the pattern (all when empty): per folder (the first levels of the
     * path, levels in place of levelVar), the size of its files, their number and average size.
     */
    public static String getBlobDistQueryString(String levelVar, String companyIds, String pathLike)
    {
        StringBuilder ids = new StringBuilder();
        StringTokenizer st = new StringTokenizer(StringUtils.checkString(companyIds, ""), ",");
        while (st.hasMoreTokens())
        {
            ids.append(ids.length() == 0 ? "" : ", ").append(Integer.parseInt(st.nextToken().trim()));
        }
        String like = StringUtils.checkString(pathLike, "");
        return "SELECT DOC_FOLDER, SUM(DOC_SIZE), COUNT(*), AVG(DOC_SIZE) FROM ("
            + "SELECT REGEXP_SUBSTR(dfl_path, '^(/[^/]*){" + levelVar + "}(?=/)') DOC_FOLDER, NVL(LENGTH(dfl_content), 0) DOC_SIZE"
            + " FROM tdoc_dfl_docstore_file WHERE dfl_company_id IN (" + (ids.length() == 0 ? "-1" : ids.toString()) + ")"
            + (like.length() == 0 ? "" : " AND dfl_path LIKE '" + like.replace("'", "''") + "'")
            + ") WHERE DOC_FOLDER IS NOT NULL GROUP BY DOC_FOLDER ORDER BY DOC_FOLDER";
    }

    /** The distribution query for the given number of levels. */
    public static String getBlobDistQueryToExecute(String table, String query, String levelVar, String levels)
    {
        return StringUtils.replaceString(query, levelVar, String.valueOf(Integer.parseInt(levels)));
    }

    /** The table the next level's query reads: the files' table itself at every level. */
    public static String getCurrentPlaceHolder(String table)
    {
        return table;
    }

    /** The table of the index (USER_INDEXES), or null where there is no such index. */
    public static String getIndexTable(Connection conn, String index) throws SQLException
    {
        try (java.sql.PreparedStatement ps = conn.prepareStatement("SELECT TABLE_NAME FROM USER_INDEXES WHERE INDEX_NAME = ?"))
        {
            ps.setString(1, index);
            try (ResultSet rs = ps.executeQuery())
            {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }
}
