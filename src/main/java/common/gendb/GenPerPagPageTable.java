/*
 * Lists, reads, adds, renames and deletes a user's pages in tper_pag_page. getPage takes the user
 * id too, so a page of another user comes back as null, while updateTitle and delete match the
 * page id only.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The personal home pages of the users. */
public class GenPerPagPageTable extends GenTable
{
    private static final String TABLE = "tper_pag_page";

    public static GenPerPagPage[] getUserPages(AustinContext ctx, int userId) throws SQLException
    {
        // Ordered by pag_order, then pag_id, so pages with the same order keep a fixed sequence.
        return select(ctx, GenPerPagPage.class,
            "select * from " + TABLE + " where pag_user_id = ? order by pag_order, pag_id", userId);
    }

    /** The page if it belongs to the user, else null. */
    public static GenPerPagPage getPage(AustinContext ctx, int pageId, int userId) throws SQLException
    {
        return selectOne(ctx, GenPerPagPage.class,
            "select * from " + TABLE + " where pag_id = ? and pag_user_id = ?", pageId, userId);
    }

    /** Inserts a new page with the next id and returns it. */
    public static GenPerPagPage insert(AustinContext ctx, int companyId, int userId, String title, int order)
        throws SQLException
    {
        // The id is drawn from seq_pag_id before the insert, so the returned page carries the id
        // the row was stored with.
        GenPerPagPage page = new GenPerPagPage(nextId(ctx, "seq_pag_id"), companyId, userId, title, order);
        insertRow(ctx, TABLE, page);
        return page;
    }

    public static void updateTitle(AustinContext ctx, int pageId, String title) throws SQLException
    {
        update(ctx, "update " + TABLE + " set pag_title = ? where pag_id = ?", title, pageId);
    }

    public static void delete(AustinContext ctx, int pageId) throws SQLException
    {
        update(ctx, "delete from " + TABLE + " where pag_id = ?", pageId);
    }
}
