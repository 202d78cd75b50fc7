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
    /** The container type of collaboration areas. */
    static final String COLLABORATION_AREA = "COLLABORATION_AREA";

    private boolean lkpIncluded;
    private boolean collaborationAreaIncluded;
    private boolean showNew = true;
    private final java.util.Set<Integer> hidden = new java.util.HashSet<Integer>();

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

    /** Offers the collaboration areas (containers of type COLLABORATION_AREA) too. */
    public void setCollaborationAreaIncluded(boolean collaborationAreaIncluded)
    {
        this.collaborationAreaIncluded = collaborationAreaIncluded;
    }

    /** Whether the step offers to make a new catalog beside the list (it does unless a page says not). */
    public void setShowNew(boolean showNew)
    {
        this.showNew = showNew;
    }

    /** Leaves the catalog of the id out of the choice (e.g. the source when choosing a destination). */
    public void hideCatalog(int ctgId)
    {
        hidden.add(Integer.valueOf(ctgId));
    }

    private List<GenCtgCtgCatalog> catalogs()
    {
        List<GenCtgCtgCatalog> list = new ArrayList<GenCtgCtgCatalog>();
        try
        {
            GenCtgCtgCatalog[] all = GenCtgCtgCatalogTable.getByCompany(ctx, ctx.getCompanyId());
            for (int i = 0; i < all.length; i++)
            {
                boolean collaborationArea = COLLABORATION_AREA.equals(all[i].getType());
                if ((collaborationArea && !collaborationAreaIncluded)
                    || (!collaborationArea && !lkpIncluded && !"CATALOG".equals(all[i].getType()))
                    || hidden.contains(Integer.valueOf(all[i].getId())))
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
        String control = dropDown(fieldName, ids, names, selected);
        if (showNew)
        {
            // the catalog create page, opened beside the steps
            control += " <a target=_new href='" + common.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_CREATE) + "'>"
                + ctx.getPageTitle(ResourceList.PAGE_OBJ_CAT_CREATE) + "</a>";
        }
        return control;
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
