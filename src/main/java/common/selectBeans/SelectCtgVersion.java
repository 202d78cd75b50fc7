package common.selectBeans;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.ibm.ccd.content.interfaces.ICatalog;

import common.austinBeans.CatalogBean;
import common.austinBeans.CatalogVersionBean;
import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenCtgVerVersion;
import common.locale.ResourceList;
import common.util.StringUtils;

/**
 * A step choosing a version of the chosen catalog into a CatalogVersionBean: the current version
 * (999999999) or one of its stored versions, newest first. Given the bean of another version (e.g.
 * version one of a comparison), that version is not offered again. Over a version bean of its own,
 * the chosen version becomes the catalog bean's catalog read at that version.
 */
public class SelectCtgVersion extends ISelectBeanAdapter
{
    private final CatalogBean catalogBean;
    private final CatalogVersionBean bean;
    private final CatalogVersionBean other;
    /**
     * Set for a step over a version bean of its own (no bean given): the chosen version is then
     * kept as the catalog bean's catalog read at that version (e.g. the version to roll back to).
     */
    private boolean ownVersion;

    public SelectCtgVersion(AustinContext ctx, CatalogBean catalogBean)
    {
        this(ctx, catalogBean, new CatalogVersionBean(), null, ctx.getMessage(ResourceList.CATALOG_INFO_CATALOG_AND_VERSION).toString());
        ownVersion = true;
    }

    /** The step over a version bean of its own (the flag of the callers asks for no more). */
    public SelectCtgVersion(AustinContext ctx, CatalogBean catalogBean, boolean flag)
    {
        this(ctx, catalogBean);
    }

    public SelectCtgVersion(AustinContext ctx, CatalogBean catalogBean, CatalogVersionBean bean)
    {
        this(ctx, catalogBean, bean, null, ctx.getMessage(ResourceList.CATALOG_INFO_CATALOG_AND_VERSION).toString());
    }

    public SelectCtgVersion(AustinContext ctx, CatalogBean catalogBean, CatalogVersionBean bean, String title)
    {
        this(ctx, catalogBean, bean, null, title);
    }

    public SelectCtgVersion(AustinContext ctx, CatalogBean catalogBean, CatalogVersionBean bean, CatalogVersionBean other)
    {
        this(ctx, catalogBean, bean, other, ctx.getMessage(ResourceList.CATALOG_INFO_CATALOG_AND_VERSION).toString());
    }

    public SelectCtgVersion(AustinContext ctx, CatalogBean catalogBean, CatalogVersionBean bean, CatalogVersionBean other,
        String title)
    {
        super(ctx, title);
        this.catalogBean = catalogBean;
        this.bean = bean;
        this.other = other;
    }

    /** The versions offered: [id, label] of the current one and the stored ones. */
    private List<String[]> versions()
    {
        List<String[]> list = new ArrayList<String[]>();
        ICatalog catalog = catalogBean.getBean();
        if (catalog == null)
        {
            return list;
        }
        list.add(new String[] {"999999999", ctx.getMessage(ResourceList.PERFORMANCE_INFO_CURRENT).toString()});
        try
        {
            List rows = ctx.getCatalogMgr().getVersionSummaryForObject(catalog);
            // entry 0 is the current version
            for (int i = 1; i < rows.size(); i++)
            {
                GenCtgVerVersion v = (GenCtgVerVersion) rows.get(i);
                if (other != null && other.getId() == v.getId())
                {
                    continue;
                }
                String label = ctx.getDateContext().formatDateAsUserSpecified(v.getDate(), true)
                    + (StringUtils.isEmpty(v.getName()) ? "" : " " + v.getName());
                list.add(new String[] {Integer.toString(v.getId()), label});
            }
        }
        catch (AustinException e)
        {
            throw new IllegalStateException(e);
        }
        return list;
    }

    public boolean isSelected()
    {
        return getSelectedText() != null;
    }

    /** Over a version bean of its own, the label of the version the catalog bean's catalog is read at (a new bean per request keeps none). */
    public String getSelectedText()
    {
        if (ownVersion && catalogBean.getBean() != null)
        {
            for (String[] v : versions())
            {
                if (v[0].equals(Integer.toString(catalogBean.getBean().getVersionId())))
                {
                    return v[1];
                }
            }
        }
        return bean.getName();
    }

    public String getControl(String fieldName)
    {
        List<String[]> versions = versions();
        String[] ids = new String[versions.size()];
        String[] labels = new String[versions.size()];
        for (int i = 0; i < ids.length; i++)
        {
            ids[i] = versions.get(i)[0];
            labels[i] = versions.get(i)[1];
        }
        return dropDown(fieldName, ids, labels, Integer.toString(bean.getId()));
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        for (String[] v : versions())
        {
            if (v[0].equals(value))
            {
                error = null;
                bean.setId(Integer.parseInt(v[0]));
                bean.setName(v[1]);
                if (ownVersion)
                {
                    try
                    {
                        catalogBean.setBean(ctx.getCatalogMgr().getCatalogByIdVersion(catalogBean.getBean().getId(), bean.getId()));
                    }
                    catch (AustinException e)
                    {
                        error = e.getMessage();
                        return false;
                    }
                }
                return true;
            }
        }
        error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
        return false;
    }
}
