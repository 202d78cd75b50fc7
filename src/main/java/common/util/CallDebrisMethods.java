package common.util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenCtgCatCategory;
import common.gendb.GenCtgCatCategoryTable;

/** Queries over the categories of a hierarchy that the pages call by name. */
public class CallDebrisMethods
{
    /**
     * The categories below the category (its children, their children, ...) in the hierarchy, as
     * rows {parent category id, category id}, parents before their children. The company, hierarchy
     * and versions are given twice as the query binds them; the current categories are read.
     */
    public static String[][] getChiBelowCatId(AustinContext ctx, int companyId, int ctrId, int versionId, int nextVersionId,
        int companyId2, int ctrId2, int catId, int versionId2, int nextVersionId2) throws AustinException
    {
        List rows = new ArrayList();
        try
        {
            addBelow(ctx, companyId, ctrId, catId, rows, 0);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
        return (String[][]) rows.toArray(new String[rows.size()][]);
    }

    private static void addBelow(AustinContext ctx, int companyId, int ctrId, int catId, List rows, int depth) throws SQLException
    {
        if (depth > 1000)
        {
            return;
        }
        GenCtgCatCategory[] children = GenCtgCatCategoryTable.getChildren(ctx, catId);
        for (int i = 0; i < children.length; i++)
        {
            if (children[i].getCompanyId() != companyId || children[i].getCategoryTreeId() != ctrId)
            {
                continue;
            }
            rows.add(new String[] {Integer.toString(catId), Integer.toString(children[i].getId())});
            addBelow(ctx, companyId, ctrId, children[i].getId(), rows, depth + 1);
        }
    }
}
