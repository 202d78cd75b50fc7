/*
 * Keeps name and value attributes of document-store documents, keyed by company, path and name.
 * Reads return either one document's attributes ordered by name, or one named attribute across
 * every document under a path prefix. Writes insert single rows or delete one named attribute or
 * all attributes of a path; there is no update, so changing a value takes delByName followed by
 * insert.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The attributes of the documents of the document store, table tdoc_dat_doc_attribute. */
public class GenDocDatDocAttributeTable extends GenTable
{
    public static GenDocDatDocAttribute[] getByPath(AustinContext ctx, int companyId, String path) throws SQLException
    {
        return select(ctx, GenDocDatDocAttribute.class,
            "select * from tdoc_dat_doc_attribute where dat_company_id = ? and dat_path = ? order by dat_name", companyId, path);
    }

    /** The attribute of the given name of every document whose path starts with the prefix. */
    public static GenDocDatDocAttribute[] getByNameAndPathPrefix(AustinContext ctx, int companyId, String name, String prefix) throws SQLException
    {
        // The prefix test compares the first prefix.length() characters of dat_path with the
        // prefix. For example, "a/b" (length 3) matches "a/b/c.txt" and also "a/bc". A null prefix
        // throws NullPointerException before any query runs, and the result has no defined order.
        return select(ctx, GenDocDatDocAttribute.class,
            "select * from tdoc_dat_doc_attribute where dat_company_id = ? and dat_name = ? and substr(dat_path, 1, ?) = ?",
            companyId, name, prefix.length(), prefix);
    }

    public static int insert(AustinContext ctx, GenDocDatDocAttribute row) throws SQLException
    {
        return insertRow(ctx, "tdoc_dat_doc_attribute", row);
    }

    public static int delByName(AustinContext ctx, int companyId, String path, String name) throws SQLException
    {
        // Removes only the attribute of that name on that path.
        return update(ctx, "delete from tdoc_dat_doc_attribute where dat_company_id = ? and dat_path = ? and dat_name = ?", companyId, path, name);
    }

    public static int delByPath(AustinContext ctx, int companyId, String path) throws SQLException
    {
        // Removes every attribute of the path, whatever its name.
        return update(ctx, "delete from tdoc_dat_doc_attribute where dat_company_id = ? and dat_path = ?", companyId, path);
    }
}
