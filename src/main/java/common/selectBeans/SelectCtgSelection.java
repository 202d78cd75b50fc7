/*
 * Offers an "entire catalog" entry plus the company's visible stored selections that belong to the
 * chosen catalog, matched by catalog id. processRequest either builds an entire-catalog selection
 * directly or loads the stored one through the catalog manager. isSelected ties the held selection
 * to the catalog chosen now, so changing the earlier catalog step makes this step unselected
 * again.
 */
package common.selectBeans;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.ibm.ccd.content.common.EntireCatalogSelection;
import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ISelection;

import common.austinBeans.CatalogBean;
import common.austinBeans.SelectionBean;
import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenCtgSelSelection;
import common.gendb.GenCtgSelSelectionTable;
import common.locale.ResourceList;

/**
 * A step choosing a selection of the catalog chosen before (CatalogBean) into a SelectionBean: the
 * entire catalog, or one of the catalog's stored selections that are not hidden, by name.
 */
public class SelectCtgSelection extends ISelectBeanAdapter
{
    /** The value that stands for the entire catalog. */
    private static final String ENTIRE = "-1";

    private final CatalogBean catalogBean;
    private final SelectionBean bean;

    public SelectCtgSelection(AustinContext ctx, CatalogBean catalogBean, SelectionBean bean)
    {
        super(ctx, ctx.getMessage(ResourceList.getId("OBJECT_TYPES_INFO_SELECTION")).toString());
        this.catalogBean = catalogBean;
        this.bean = bean;
    }

    /** The stored selections of the chosen catalog that are listed. */
    private List<GenCtgSelSelection> selections()
    {
        List<GenCtgSelSelection> list = new ArrayList<GenCtgSelSelection>();
        ICatalog catalog = catalogBean.getBean();
        if (catalog == null)
        {
            return list;
        }
        try
        {
            // Reads every visible selection of the company and filters by catalog in memory; an
            // SQLException becomes an unchecked IllegalStateException.
            GenCtgSelSelection[] all = GenCtgSelSelectionTable.getVisibleByCompany(ctx, ctx.getCompanyId());
            for (int i = 0; i < all.length; i++)
            {
                if (all[i].getCatalogId() == catalog.getId())
                {
                    list.add(all[i]);
                }
            }
        }
        catch (SQLException e)
        {
            throw new IllegalStateException(e);
        }
        return list;
    }

    /** Chosen when the bean holds a selection of the catalog chosen now. */
    public boolean isSelected()
    {
        ISelection selection = bean.getBean();
        // A held selection of another catalog, for example after the catalog step was changed,
        // counts as not chosen, so it is neither shown nor preselected.
        return selection != null && catalogBean.getBean() != null && selection.getCatalog() != null
            && selection.getCatalog().getId() == catalogBean.getBean().getId();
    }

    public String getSelectedText()
    {
        return isSelected() ? bean.getBean().getName() : null;
    }

    public String getControl(String fieldName)
    {
        List<GenCtgSelSelection> list = selections();
        // The arrays are one longer than the list: slot 0 is the entire catalog and the stored
        // selections are shifted by one, so 2 stored selections give 3 options.
        String[] ids = new String[list.size() + 1];
        String[] names = new String[list.size() + 1];
        ids[0] = ENTIRE;
        names[0] = ctx.getMessage(ResourceList.CATALOG_INFO_ENTIRE_CATALOG).toString();
        for (int i = 0; i < list.size(); i++)
        {
            ids[i + 1] = Integer.toString(list.get(i).getSelectionId());
            names[i + 1] = list.get(i).getName();
        }
        String selected = isSelected() ? Integer.toString(bean.getBean().getId()) : "";
        return dropDown(fieldName, ids, names, selected);
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        error = null;
        ICatalog catalog = catalogBean.getBean();
        // The entire catalog is accepted only once a catalog has been chosen; the selection is
        // built in memory, with no lookup.
        if (catalog != null && ENTIRE.equals(value))
        {
            bean.setBean(new EntireCatalogSelection(ctx, catalog));
            return true;
        }
        // selections() is empty when no catalog is chosen, so the lookup below is never reached
        // with a null catalog.
        for (GenCtgSelSelection row : selections())
        {
            if (Integer.toString(row.getSelectionId()).equals(value))
            {
                try
                {
                    bean.setBean(ctx.getCatalogMgr().getSelection(ctx, catalog, row.getSelectionId()));
                    return true;
                }
                catch (AustinException e)
                {
                    // On a failed load, the exception's message becomes the step's error and the
                    // bean keeps its previous selection.
                    error = e.getMessage();
                    return false;
                }
            }
        }
        // Reached for a missing value and for any id that is not among this catalog's listed
        // selections.
        error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
        return false;
    }
}
