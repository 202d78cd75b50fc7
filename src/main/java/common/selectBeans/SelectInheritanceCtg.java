/*
 * Offers the company's catalogs of type CATALOG that have a positive inheritance key node id, and
 * stores the chosen one as an ICatalog in a CatalogBean. catalogs() reads the rows from
 * GenCtgCtgCatalogTable afresh on each call, so getControl and processRequest each query the
 * table. A posted id is accepted only if it is in that filtered list; the full catalog is then
 * loaded through the context's catalog manager. Selected state and text come from the object held
 * in the bean.
 */
package common.selectBeans;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.element.interfaces.INamed;
import com.ibm.ccd.element.interfaces.IUnique;

import common.austinBeans.CatalogBean;
import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenCtgCtgCatalog;
import common.gendb.GenCtgCtgCatalogTable;
import common.locale.ResourceList;

/**
 * A step choosing the source catalog of an inheritance rule into a CatalogBean: the company's
 * catalogs (not lookup tables) that have an inheritance key.
 */
public class SelectInheritanceCtg extends ISelectBeanAdapter
{
    private final CatalogBean bean;

    public SelectInheritanceCtg(AustinContext ctx, CatalogBean bean)
    {
        super(ctx, ctx.getMessage(ResourceList.SELECTBEANS_INFO_CATALOG_NAME).toString());
        this.bean = bean;
    }

    private List<GenCtgCtgCatalog> catalogs()
    {
        List<GenCtgCtgCatalog> list = new ArrayList<GenCtgCtgCatalog>();
        try
        {
            GenCtgCtgCatalog[] all = GenCtgCtgCatalogTable.getByCompany(ctx, ctx.getCompanyId());
            for (int i = 0; i < all.length; i++)
            {
                // Rows of any other type are dropped, as are catalogs whose inheritance key node
                // id is zero or negative.
                if ("CATALOG".equals(all[i].getType()) && all[i].getInheritKeyNodeId() > 0)
                {
                    list.add(all[i]);
                }
            }
        }
        catch (SQLException e)
        {
            // A database failure becomes an unchecked exception, so getControl and processRequest
            // throw instead of showing an empty list.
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
        ICatalog catalog = bean.getBean();
        // Returns null, not an empty string, when nothing is chosen. The cast requires the catalog
        // object to implement INamed.
        return (catalog == null) ? null : ((INamed) catalog).getName();
    }

    public String getControl(String fieldName)
    {
        List<GenCtgCtgCatalog> catalogs = catalogs();
        String[] ids = new String[catalogs.size()];
        String[] names = new String[catalogs.size()];
        for (int i = 0; i < catalogs.size(); i++)
        {
            ids[i] = Integer.toString(catalogs.get(i).getId());
            names[i] = catalogs.get(i).getName();
        }
        // The current catalog is preselected by its IUnique id; with none, the empty string
        // matches no option.
        String selected = (bean.getBean() == null) ? "" : Integer.toString(((IUnique) bean.getBean()).getId());
        return dropDown(fieldName, ids, names, selected);
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        error = null;
        try
        {
            for (GenCtgCtgCatalog catalog : catalogs())
            {
                // Ids are compared as text; a null post never matches, because equals is called on
                // the catalog's id string.
                if (Integer.toString(catalog.getId()).equals(value))
                {
                    // The bean is set only once the load succeeds; an AustinException is reported
                    // as the message and the bean keeps its old value.
                    bean.setBean(ctx.getCatalogMgr().getCatalogById(catalog.getId()));
                    return true;
                }
            }
        }
        catch (AustinException e)
        {
            error = e.getMessage();
            return false;
        }
        // Reached when no listed catalog matched the post, including when nothing was posted.
        error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
        return false;
    }
}
