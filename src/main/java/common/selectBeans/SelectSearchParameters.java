/*
 * Lists the names of the search parameter sets stored for the company and the bean's catalog,
 * after a blank entry for none. The chosen set is loaded into the SearchParametersBean.
 * processRequest sets the name first and then calls fromDb, so the load works from the name just
 * chosen; for none the name is empty. The chosen flag records that the user answered, since an
 * empty name alone would read as unanswered.
 */
package common.selectBeans;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.SearchParametersBean;
import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenCtgSepSearchParameter;
import common.gendb.GenCtgSepSearchParameterTable;

/**
 * The step choosing stored search parameters of the chosen catalog into a SearchParametersBean
 * (their conditions fill the search form), or none to start from an empty form.
 */
public class SelectSearchParameters extends ISelectBeanAdapter
{
    /**
     * The value posted for the blank first entry; processRequest maps it back to the empty name.
     */
    private static final String NONE = "-";

    private final SearchParametersBean bean;
    private boolean chosen;

    public SelectSearchParameters(AustinContext ctx, SearchParametersBean bean)
    {
        super(ctx, null);
        this.bean = bean;
        this.title = msg("LOOKUP_INFO_SEARCH_PARAMETER_SET_NAME", null);
    }

    private String[] names()
    {
        try
        {
            GenCtgSepSearchParameter[] rows = GenCtgSepSearchParameterTable.getNames(ctx, ctx.getCompanyId(), bean.getCatalogId());
            String[] names = new String[rows.length];
            for (int i = 0; i < rows.length; i++)
            {
                names[i] = rows[i].getName();
            }
            return names;
        }
        catch (SQLException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public boolean isSelected()
    {
        // Before any post, a non-empty stored name counts as chosen; after a post, chosen also
        // covers the empty name of none. The bean's name must not be null here.
        return chosen || bean.getName().length() > 0;
    }

    public String getSelectedText()
    {
        return bean.getName();
    }

    public String getControl(String fieldName)
    {
        String[] names = names();
        String[] values = new String[names.length + 1];
        String[] labels = new String[names.length + 1];
        values[0] = NONE;
        labels[0] = "";
        System.arraycopy(names, 0, values, 1, names.length);
        System.arraycopy(names, 0, labels, 1, names.length);
        return dropDown(fieldName, values, labels, bean.getName());
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        error = null;
        // chosen is set before the load, so even a failed load leaves the step reporting a
        // selection.
        chosen = true;
        // A missing post is treated like the blank none entry.
        bean.setName((value == null || NONE.equals(value)) ? "" : value);
        try
        {
            bean.fromDb(ctx);
            return true;
        }
        catch (AustinException e)
        {
            error = e.getMessage();
            return false;
        }
    }
}
