/*
 * Offers a drop-down of object types and stores the one posted back into the ObjectTypeBean.
 * getControl and processRequest each rebuild the list through types(). A posted id is therefore
 * matched against the same options that were rendered, under the same flags. containersOnly wins
 * over allTypes: with both set, only the three container entries are offered. The bean is written
 * only when the posted id matches a listed type; any other post leaves it unchanged and sets
 * error.
 */
package common.selectBeans;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.ObjectTypeBean;
import common.context.AustinContext;
import common.gendb.GenSecObtObjectType;
import common.security.ObjectTypeInfo;

/**
 * A step choosing an object type into an ObjectTypeBean. By default it offers the types whose
 * objects are put into access control groups. With allTypes it offers every type; with
 * containersOnly, the containers (catalog, hierarchy) and "all containers" (id -3, the company as a
 * whole).
 */
public class SelectObjectType extends ISelectBeanAdapter
{
    /** The id of "all containers". */
    public static final int ALL_CONTAINERS = -3;

    private final ObjectTypeBean bean;
    private final boolean allTypes;
    private final boolean containersOnly;

    public SelectObjectType(AustinContext ctx, ObjectTypeBean bean)
    {
        this(ctx, bean, false, false);
    }

    public SelectObjectType(AustinContext ctx, ObjectTypeBean bean, boolean allTypes, boolean containersOnly)
    {
        super(ctx, null);
        this.bean = bean;
        this.allTypes = allTypes;
        this.containersOnly = containersOnly;
        this.title = msg("SELECTBEANS_INFO_OBJECT_TYPE", null);
    }

    /**
     * Builds the options fresh on every call. In containersOnly mode the list is the made-up
     * all-containers entry, then catalog, then hierarchy, and the id table is not read. Otherwise
     * a type is kept when allTypes is set or its default-object-group flag equals "N". A null flag
     * fails that test, since equals is called on the literal.
     */
    private List<GenSecObtObjectType> types()
    {
        List<GenSecObtObjectType> list = new ArrayList<GenSecObtObjectType>();
        if (containersOnly)
        {
            list.add(new GenSecObtObjectType(ALL_CONTAINERS, msg("SELECTBEANS_INFO_ALL_CONTAINERS", null), "", "N"));
            list.add(ObjectTypeInfo.getObjectType(ObjectTypeInfo.Catalog));
            list.add(ObjectTypeInfo.getObjectType(ObjectTypeInfo.Hierarchy));
            return list;
        }
        for (Object id : ObjectTypeInfo.getObjectTypeIds())
        {
            // The loop variable is an Object, so it must be cast to Integer before intValue can
            // give the int id.
            GenSecObtObjectType type = ObjectTypeInfo.getObjectType(((Integer) id).intValue());
            if (allTypes || "N".equals(type.getDefaultObg()))
            {
                list.add(type);
            }
        }
        return list;
    }

    public boolean isSelected()
    {
        // A bean that still holds the NONE id counts as not yet chosen.
        return bean.getBean().getId() != ObjectTypeBean.NONE;
    }

    public String getSelectedText()
    {
        return bean.getBean().getName();
    }

    public String getControl(String fieldName)
    {
        List<GenSecObtObjectType> types = types();
        String[] ids = new String[types.size()];
        String[] names = new String[types.size()];
        for (int i = 0; i < ids.length; i++)
        {
            ids[i] = Integer.toString(types.get(i).getId());
            names[i] = types.get(i).getName();
        }
        return dropDown(fieldName, ids, names, Integer.toString(bean.getBean().getId()));
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        for (GenSecObtObjectType type : types())
        {
            // Ids are compared as strings, so a null or non-numeric post matches nothing instead
            // of failing in a number parse.
            if (Integer.toString(type.getId()).equals(value))
            {
                error = null;
                bean.setBean(type);
                return true;
            }
        }
        error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
        return false;
    }
}
