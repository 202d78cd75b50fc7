/*
 * Builds a catalog drop-down and stores the chosen catalog into the CatalogBean. catalogs() is
 * recomputed both for rendering and for processing. A posted id is therefore accepted only if it
 * is still offered to this user when the form is submitted. The opening catalog, when there is
 * one, is listed first and skipped in the loop, so it appears only once. The chosen id becomes a
 * catalog object through the context's catalog manager, and that call's failure message becomes
 * the step's error.
 */
package common.selectBeans;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.ibm.ccd.content.interfaces.ICatalog;

import common.austinBeans.CatalogBean;
import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenCtgCtgCatalog;
import common.gendb.GenCtgCtgCatalogTable;
import common.locale.ResourceList;

/**
 * The first step of the attribute picker: the catalog whose attributes are picked, into a
 * CatalogBean. The catalog the picker was opened for comes first, then the company's other catalogs
 * on whose access control group the user has the object action of the security object.
 */
public class SelectRelatedCtg extends ISelectBeanAdapter
{
    private final ICatalog catalog;
    private final CatalogBean bean;
    private final Object securityObject;

    public SelectRelatedCtg(AustinContext ctx, ICatalog catalog, CatalogBean bean, Object securityObject)
    {
        super(ctx, ctx.getMessage(ResourceList.SELECTBEANS_INFO_CATALOG_NAME).toString());
        this.catalog = catalog;
        this.bean = bean;
        this.securityObject = securityObject;
    }

    /** The ids and names of the catalogs offered. */
    private List<String[]> catalogs()
    {
        // Each entry is an [id, name] pair of strings, the shape getControl splits into its two
        // arrays.
        List<String[]> list = new ArrayList<String[]>();
        if (catalog != null)
        {
            list.add(new String[] {Integer.toString(catalog.getId()), catalog.getName()});
        }
        try
        {
            GenCtgCtgCatalog[] all = GenCtgCtgCatalogTable.getByCompany(ctx, ctx.getCompanyId());
            for (int i = 0; i < all.length; i++)
            {
                // Rows whose type is not exactly "CATALOG" are dropped. So is the row for the
                // opening catalog, which was already added at the head.
                if (!"CATALOG".equals(all[i].getType()) || (catalog != null && all[i].getId() == catalog.getId()))
                {
                    continue;
                }
                // The access check runs only when the security object is an Integer and the user
                // is not an admin. With any other security object, null included, every catalog of
                // the company passes.
                if (securityObject instanceof Integer && !ctx.getSecurityContext().isAdmin()
                    && !ctx.getSecurityContext().hasAccess(((Integer) securityObject).intValue(), all[i].getObjectGroupId()))
                {
                    continue;
                }
                list.add(new String[] {Integer.toString(all[i].getId()), all[i].getName()});
            }
        }
        catch (SQLException e)
        {
            // A database failure is rethrown unchecked, so neither rendering nor processing goes
            // on with a partial list.
            throw new IllegalStateException(e);
        }
        return list;
    }

    public boolean isSelected()
    {
        return bean.getBean() != null;
    }

    public String getSelectedText()
    {
        return bean.getName();
    }

    public String getControl(String fieldName)
    {
        List<String[]> list = catalogs();
        String[] ids = new String[list.size()];
        String[] names = new String[list.size()];
        for (int i = 0; i < ids.length; i++)
        {
            ids[i] = list.get(i)[0];
            names[i] = list.get(i)[1];
        }
        // Without a chosen catalog the empty string is passed as the current value.
        return dropDown(fieldName, ids, names, (bean.getBean() == null) ? "" : Integer.toString(bean.getBean().getId()));
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        // error is cleared first, so a successful pick does not keep an earlier message.
        error = null;
        for (String[] c : catalogs())
        {
            if (c[0].equals(value))
            {
                try
                {
                    // c[0] equals value here, and it was built by Integer.toString, so parseInt
                    // cannot fail.
                    bean.setBean(ctx.getCatalogMgr().getCatalogById(Integer.parseInt(c[0])));
                    return true;
                }
                catch (AustinException e)
                {
                    error = e.getMessage();
                    return false;
                }
            }
        }
        error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
        return false;
    }
}
