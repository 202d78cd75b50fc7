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
 * A step choosing a catalog of the company into a CatalogBean: the catalogs on whose access control
 * group the user has the object action of the security object (an Integer, see
 * getSelectBeanSecurityObject); lookup tables only where they are included.
 */
public class SelectCtg extends ISelectBeanAdapter
{
    private final CatalogBean bean;
    private final Object securityObject;
    private boolean lkpIncluded;

    public SelectCtg(AustinContext ctx, CatalogBean bean, Object securityObject)
    {
        this(ctx, bean, securityObject, ctx.getMessage(ResourceList.SELECTBEANS_INFO_CATALOG_NAME).toString());
    }

    public SelectCtg(AustinContext ctx, CatalogBean bean, Object securityObject, String title)
    {
        super(ctx, title);
        this.bean = bean;
        this.securityObject = securityObject;
    }

    public void setLkpIncluded(boolean lkpIncluded)
    {
        this.lkpIncluded = lkpIncluded;
    }

    private List<GenCtgCtgCatalog> catalogs()
    {
        List<GenCtgCtgCatalog> list = new ArrayList<GenCtgCtgCatalog>();
        try
        {
            GenCtgCtgCatalog[] all = GenCtgCtgCatalogTable.getByCompany(ctx, ctx.getCompanyId());
            for (int i = 0; i < all.length; i++)
            {
                if (!lkpIncluded && !"CATALOG".equals(all[i].getType()))
                {
                    continue;
                }
                if (securityObject instanceof Integer && !ctx.getSecurityContext().isAdmin()
                    && !ctx.getSecurityContext().hasAccess(((Integer) securityObject).intValue(), all[i].getObjectGroupId()))
                {
                    continue;
                }
                list.add(all[i]);
            }
        }
        catch (SQLException e)
        {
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
        return (catalog == null) ? null : catalog.getName();
    }

    public String getControl(String fieldName)
    {
        List<GenCtgCtgCatalog> catalogs = catalogs();
        String[] ids = new String[catalogs.size()];
        String[] names = new String[catalogs.size()];
        for (int i = 0; i < ids.length; i++)
        {
            ids[i] = Integer.toString(catalogs.get(i).getId());
            names[i] = catalogs.get(i).getName();
        }
        String selected = (bean.getBean() == null) ? "" : Integer.toString(bean.getBean().getId());
        return dropDown(fieldName, ids, names, selected);
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        error = null;
        for (GenCtgCtgCatalog catalog : catalogs())
        {
            if (Integer.toString(catalog.getId()).equals(value))
            {
                try
                {
                    bean.setBean(ctx.getCatalogMgr().getCatalogById(catalog.getId()));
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
