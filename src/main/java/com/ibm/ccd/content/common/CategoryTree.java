package com.ibm.ccd.content.common;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import common.context.AustinContext;
import common.gendb.GenCtgCatCategory;
import common.gendb.GenCtgCatCategoryTable;
import common.util.StringUtils;

/**
 * A hierarchy (category tree) of a company: its categories form paths from a root category down.
 * Here only what the pages ask of all hierarchies: the paths of categories by their ids.
 */
public class CategoryTree
{
    /**
     * The paths of the categories whose ids (as text) are given, one String[] { display path, raw
     * path } for each category that exists, in the order of the ids; ids of no category are left
     * out. The display path joins the names from the root down with displayDelimiter, the raw path
     * with rawDelimiter; a rawDelimiter inside a name is written as rawEscape there. The hierarchies
     * keep one version, so every version id reads the same paths.
     */
    public static List getDisplayPathsForCategories(AustinContext ctx, List categoryIds, int versionId, String displayDelimiter,
        String rawDelimiter, String rawEscape) throws SQLException
    {
        List paths = new ArrayList();
        for (Object id : categoryIds)
        {
            int catId = StringUtils.checkInt(String.valueOf(id), -1);
            GenCtgCatCategory cat = (catId < 0) ? null : GenCtgCatCategoryTable.getById(ctx, catId);
            if (cat == null)
            {
                continue;
            }
            List<String> names = new ArrayList<String>();
            // Walks up to the root; a category is never its own ancestor, and the count guards a broken chain.
            for (int depth = 0; cat != null && depth < 1000; depth++)
            {
                names.add(0, cat.getName());
                cat = (cat.getParentId() == null) ? null : GenCtgCatCategoryTable.getById(ctx, cat.getParentId().intValue());
            }
            StringBuilder display = new StringBuilder();
            StringBuilder raw = new StringBuilder();
            for (int i = 0; i < names.size(); i++)
            {
                String name = names.get(i);
                display.append(i == 0 ? "" : displayDelimiter).append(name);
                String rawName = (StringUtils.isEmpty(rawDelimiter) || rawDelimiter.equals(rawEscape)) ? name
                    : name.replace(rawDelimiter, StringUtils.checkString(rawEscape, ""));
                raw.append(i == 0 ? "" : rawDelimiter).append(rawName);
            }
            paths.add(new String[] { display.toString(), raw.toString() });
        }
        return paths;
    }
}
