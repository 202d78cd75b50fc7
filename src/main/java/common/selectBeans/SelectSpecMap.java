/*
 * Offers the company's spec maps whose source and destination match the page's chosen source and
 * destination, and stores the picked one in the MapBean. The list is read again from the company's
 * map table for each control and each posted request. Maps are matched by ids from idOf, and each
 * map's type decides whether a side is matched by catalog id or by spec id. The chosen map is then
 * loaded whole through the catalog manager.
 */
package common.selectBeans;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ISpecMap;

import common.austinBeans.CatalogBean;
import common.austinBeans.MapBean;
import common.austinBeans.SpecBean;
import common.context.AustinContext;
import common.enum_.gen.SpecMapType;
import common.error.AustinException;
import common.gendb.GenCtgSmpSpecMap;
import common.gendb.GenCtgSmpSpecMapTable;
import common.locale.ResourceList;

/**
 * The step that chooses a spec map into a MapBean: the company's maps from the chosen source onto
 * the chosen destination (each a SpecBean or a CatalogBean of the page).
 */
public class SelectSpecMap extends ISelectBeanAdapter
{
    /**
     * The bean the chosen map is written into; the map it holds is also the selection shown.
     */
    private final MapBean bean;
    /**
     * Either a SpecBean or a CatalogBean; any other object, or a CatalogBean holding no catalog,
     * gives id -1 in the match.
     */
    private final Object src;
    private final Object dst;

    public SelectSpecMap(AustinContext ctx, MapBean bean, Object src, Object dst)
    {
        super(ctx, ctx.getMessage(ResourceList.HIERARCHY_INFO_MAPPING).toString());
        this.bean = bean;
        this.src = src;
        this.dst = dst;
    }

    /**
     * The id of the spec or catalog the bean holds, -1 where none is chosen; of a catalog, its
     * spec's id where the map's side is a spec (a file spec mapped onto a catalog's spec).
     */
    private static int idOf(Object o, boolean catalogSide)
    {
        if (o instanceof SpecBean)
        {
            return ((SpecBean) o).getSpecId();
        }
        if (o instanceof CatalogBean && ((CatalogBean) o).getBean() != null)
        {
            ICatalog catalog = ((CatalogBean) o).getBean();
            // Example: a catalog with id 5 whose spec has id 30 gives 5 where catalogSide is true
            // and 30 where it is false; a catalog without a spec gives 5 either way.
            return (catalogSide || catalog.getSpec() == null) ? catalog.getId() : catalog.getSpec().getId();
        }
        return -1;
    }

    /** The company's maps from the source onto the destination. */
    private List<GenCtgSmpSpecMap> maps()
    {
        List<GenCtgSmpSpecMap> list = new ArrayList<GenCtgSmpSpecMap>();
        try
        {
            for (GenCtgSmpSpecMap m : GenCtgSmpSpecMapTable.getByCompany(ctx, ctx.getCompanyId()))
            {
                // A type name that resolves to none of the tested types leaves both flags false,
                // so both sides are matched by spec id.
                SpecMapType type = SpecMapType.getEnumFromDbName(m.getType());
                // Only these two types have a catalog as their source; FILE_SPEC_CATALOG_MAP and
                // CATALOG_CATALOG_MAP have one as their destination.
                boolean srcCtg = type == SpecMapType.CATALOG_MARKET_SPEC_MAP_ENUM || type == SpecMapType.CATALOG_CATALOG_MAP_ENUM;
                boolean dstCtg = type == SpecMapType.FILE_SPEC_CATALOG_MAP_ENUM || type == SpecMapType.CATALOG_CATALOG_MAP_ENUM;
                // Example: a FILE_SPEC_CATALOG_SPEC_MAP from file spec 12 onto catalog 5's spec 30
                // matches a source SpecBean of id 12 and a destination CatalogBean of catalog 5.
                if (m.getSrcObjectId() == idOf(src, srcCtg) && m.getDstObjectId() == idOf(dst, dstCtg))
                {
                    list.add(m);
                }
            }
        }
        catch (SQLException e)
        {
            // Database errors surface unchecked, since the step's methods declare none.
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
        ISpecMap map = bean.getBean();
        return (map == null) ? "" : map.getName();
    }

    public String getControl(String fieldName)
    {
        List<GenCtgSmpSpecMap> maps = maps();
        String[] ids = new String[maps.size()];
        String[] names = new String[maps.size()];
        for (int i = 0; i < ids.length; i++)
        {
            ids[i] = Integer.toString(maps.get(i).getId());
            names[i] = maps.get(i).getName();
        }
        // The bean's map id preselects its entry; with nothing chosen, no value is preselected.
        return dropDown(fieldName, ids, names, isSelected() ? Integer.toString(bean.getBean().getId()) : null);
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        error = null;
        for (GenCtgSmpSpecMap m : maps())
        {
            // Only the id of a map in the current list is accepted, so any other posted id, or a
            // missing one, falls through to the required message.
            if (Integer.toString(m.getId()).equals(value))
            {
                try
                {
                    bean.setBean(ctx.getCatalogMgr().getSpecMapById(m.getId()));
                    return true;
                }
                catch (AustinException e)
                {
                    // A failed load keeps the bean's earlier map and reports the manager's
                    // message.
                    error = e.getMessage();
                    return false;
                }
            }
        }
        error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
        return false;
    }
}
