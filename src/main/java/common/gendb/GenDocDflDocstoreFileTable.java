/*
 * Persists document-store files by company and path, each with its content, last-modified date and
 * an optional access group id. getByPath loads the whole row including the content.
 * getByPathPrefix selects through HEAD, so listings do not carry file bytes. Content and access
 * group each change through their own update, keyed by company and path.
 */
package common.gendb;

import java.sql.SQLException;
import java.util.Date;

import common.context.AustinContext;

/** The documents of the document store, table tdoc_dfl_docstore_file. */
public class GenDocDflDocstoreFileTable extends GenTable
{
    /**
     * Lists every column except dfl_content, so rows read through it do not load the content.
     */
    private static final String HEAD = "select dfl_company_id, dfl_path, dfl_obg_id, dfl_last_modified from tdoc_dfl_docstore_file";

    /** The document with its content; null when there is none. */
    public static GenDocDflDocstoreFile getByPath(AustinContext ctx, int companyId, String path) throws SQLException
    {
        return selectOne(ctx, GenDocDflDocstoreFile.class,
            "select * from tdoc_dfl_docstore_file where dfl_company_id = ? and dfl_path = ?", companyId, path);
    }

    /** The documents whose paths start with the prefix, without their content, in path order. */
    public static GenDocDflDocstoreFile[] getByPathPrefix(AustinContext ctx, int companyId, String prefix) throws SQLException
    {
        // Matches the first prefix.length() characters of the path, so "docs/a" also matches
        // "docs/ab"; a null prefix throws NullPointerException.
        return select(ctx, GenDocDflDocstoreFile.class,
            HEAD + " where dfl_company_id = ? and substr(dfl_path, 1, ?) = ? order by dfl_path", companyId, prefix.length(), prefix);
    }

    public static int insert(AustinContext ctx, GenDocDflDocstoreFile row) throws SQLException
    {
        return insertRow(ctx, "tdoc_dfl_docstore_file", row);
    }

    public static int updateContent(AustinContext ctx, int companyId, String path, byte[] content, Date lastModified) throws SQLException
    {
        // Content and date are written together so the last-modified value follows each write of
        // content; the date is the caller's, not the clock's.
        return update(ctx, "update tdoc_dfl_docstore_file set dfl_content = ?, dfl_last_modified = ? where dfl_company_id = ? and dfl_path = ?",
            content, lastModified, companyId, path);
    }

    public static int updateObgId(AustinContext ctx, int companyId, String path, int obgId) throws SQLException
    {
        // obgId is an int here, so this update cannot set the column back to null, the company's
        // default group, even though the row field is an Integer.
        return update(ctx, "update tdoc_dfl_docstore_file set dfl_obg_id = ? where dfl_company_id = ? and dfl_path = ?",
            obgId, companyId, path);
    }

    public static int delByPath(AustinContext ctx, int companyId, String path) throws SQLException
    {
        // Removes only the file row; the document's attributes are deleted separately through
        // GenDocDatDocAttributeTable.delByPath.
        return update(ctx, "delete from tdoc_dfl_docstore_file where dfl_company_id = ? and dfl_path = ?", companyId, path);
    }
}
