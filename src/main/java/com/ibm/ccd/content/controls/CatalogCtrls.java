/*
 * Builds drop-down controls listing the company's category hierarchies or catalogs, read from the
 * generated tables. Names become the labels and ids become the values, in matching order, and the
 * given value is chosen. SQL errors are wrapped in AustinException.
 */
package com.ibm.ccd.content.controls;

import java.sql.SQLException;

import common.context.AustinContext;
import common.enum_.gen.CategoryTreeTypeEnum;
import common.error.AustinException;
import common.gendb.GenCtgCtgCatalog;
import common.gendb.GenCtgCtgCatalogTable;
import common.gendb.GenCtgCtrCategoryTree;
import common.gendb.GenCtgCtrCategoryTreeTable;
import common.web.webobjects.controls.SelectInputCtrl;

/** Drop-downs of the company's catalog objects. */
public class CatalogCtrls
{
    /** A drop-down of the company's category hierarchies, their ids as values, the given one chosen. */
    public static SelectInputCtrl newDropDownCategoryTrees(AustinContext ctx, String name, int selected) throws AustinException
    {
        try
        {
            // Only hierarchies of the CATEGORY_TREE type are listed; labels and values are
            // parallel arrays with the same index for each hierarchy.
            GenCtgCtrCategoryTree[] trees = GenCtgCtrCategoryTreeTable.getByType(ctx, ctx.getCompanyId(), CategoryTreeTypeEnum.CATEGORY_TREE_ENUM.db);
            String[] labels = new String[trees.length];
            String[] values = new String[trees.length];
            for (int i = 0; i < trees.length; i++)
            {
                labels[i] = trees[i].getName();
                values[i] = Integer.toString(trees[i].getId());
            }
            SelectInputCtrl ctrl = new SelectInputCtrl(ctx, name, labels, values);
            // The int is turned into text so that it compares with the text values built above.
            ctrl.setValue(Integer.toString(selected));
            return ctrl;
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** A drop-down of the company's catalogs, their ids as values, the given one chosen, with a none option. */
    public static SelectInputCtrl newDropDownCatalogs(AustinContext ctx, String name, String selected) throws AustinException
    {
        try
        {
            GenCtgCtgCatalog[] catalogs = GenCtgCtgCatalogTable.getByCompany(ctx, ctx.getCompanyId());
            String[] labels = new String[catalogs.length];
            String[] values = new String[catalogs.length];
            for (int i = 0; i < catalogs.length; i++)
            {
                labels[i] = catalogs[i].getName();
                values[i] = Integer.toString(catalogs[i].getId());
            }
            SelectInputCtrl ctrl = new SelectInputCtrl(ctx, name, labels, values);
            // A none option is added, and the chosen value is passed through as given, unlike the
            // hierarchy list, which takes an int.
            ctrl.setNoneOptionIncluded(true);
            ctrl.setValue(selected);
            return ctrl;
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }
}
