/*
 * Lets the user pick an object of the type chosen in an ObjectTypeBean, and stores the loaded
 * object and its name in an ObjectBean. objects() chooses its source table by comparing the chosen
 * type's id with the collaboration area and hierarchy type ids, and uses catalogs for any other
 * type. It returns ids and names as two parallel rows, used by both getControl and processRequest.
 * processRequest accepts only an id from that list and then loads the full object through the
 * matching manager. Every call reads typeBean.getBean(), so the type must already be chosen.
 */
package common.selectBeans;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import com.ibm.ccd.element.interfaces.INamed;
import com.ibm.ccd.element.interfaces.IUnique;

import common.austinBeans.ObjectBean;
import common.austinBeans.ObjectTypeBean;
import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenCtgCtgCatalog;
import common.gendb.GenCtgCtgCatalogTable;
import common.gendb.GenCtgCtrCategoryTree;
import common.gendb.GenCtgCtrCategoryTreeTable;
import common.gendb.GenWflCoaCollaborationArea;
import common.gendb.GenWflCoaCollaborationAreaTable;
import common.security.ObjectTypeInfo;

/**
 * A step choosing an object of the type chosen in an ObjectTypeBean into an ObjectBean: one of the
 * company's catalogs when the type is the catalog type, one of its hierarchies when it is the
 * hierarchy type, one of its collaboration areas when it is the collaboration area type.
 */
public class SelectObject extends ISelectBeanAdapter
{
    private final ObjectTypeBean typeBean;
    private final ObjectBean bean;

    public SelectObject(AustinContext ctx, ObjectTypeBean typeBean, ObjectBean bean)
    {
        super(ctx, null);
        this.typeBean = typeBean;
        this.bean = bean;
        // The title is set after super because msg is an instance method, which Java allows only
        // once the superclass constructor has run.
        this.title = msg("SELECTBEANS_INFO_OBJECT", null);
    }

    private boolean isHierarchyType()
    {
        // Types are told apart by comparing their numeric ids with those of the known object
        // types.
        return typeBean.getBean().getId() == ObjectTypeInfo.getObjectType(ObjectTypeInfo.Hierarchy).getId();
    }

    private boolean isCollaborationAreaType()
    {
        return typeBean.getBean().getId() == ObjectTypeInfo.getObjectType(ObjectTypeInfo.CollaborationArea).getId();
    }

    /** The ids (first row) and names (second row) of the objects of the chosen type. */
    private String[][] objects()
    {
        try
        {
            if (isCollaborationAreaType())
            {
                GenWflCoaCollaborationArea[] areas = GenWflCoaCollaborationAreaTable.getByCompany(ctx, ctx.getCompanyId());
                // Row 0 holds ids and row 1 names, both as long as the result, so index i pairs an
                // id with its name.
                String[][] list = new String[2][areas.length];
                for (int i = 0; i < areas.length; i++)
                {
                    list[0][i] = Integer.toString(areas[i].getId());
                    list[1][i] = areas[i].getName();
                }
                return list;
            }
            if (isHierarchyType())
            {
                GenCtgCtrCategoryTree[] trees = GenCtgCtrCategoryTreeTable.getByCompany(ctx, ctx.getCompanyId());
                String[][] list = new String[2][trees.length];
                for (int i = 0; i < trees.length; i++)
                {
                    list[0][i] = Integer.toString(trees[i].getId());
                    list[1][i] = trees[i].getName();
                }
                return list;
            }
            // Any type that is neither of the two above falls through to the company's catalogs,
            // with no filter on the row type.
            GenCtgCtgCatalog[] catalogs = GenCtgCtgCatalogTable.getByCompany(ctx, ctx.getCompanyId());
            String[][] list = new String[2][catalogs.length];
            for (int i = 0; i < catalogs.length; i++)
            {
                list[0][i] = Integer.toString(catalogs[i].getId());
                list[1][i] = catalogs[i].getName();
            }
            return list;
        }
        catch (SQLException e)
        {
            // Database failures become unchecked, so both the control and request handling throw
            // instead of showing an empty list.
            throw new IllegalStateException(e);
        }
    }

    public boolean isSelected()
    {
        return bean.getBean() != null;
    }

    public String getSelectedText()
    {
        // Objects that do not implement INamed fall back to the name copied onto the bean when the
        // choice was made.
        return (bean.getBean() instanceof INamed) ? ((INamed) bean.getBean()).getName() : bean.getName();
    }

    public String getControl(String fieldName)
    {
        String[][] list = objects();
        // The current object is preselected only if it exposes an id through IUnique; otherwise no
        // option is preselected.
        String selected = (bean.getBean() instanceof IUnique) ? Integer.toString(((IUnique) bean.getBean()).getId()) : "";
        return dropDown(fieldName, list[0], list[1], selected);
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        // The list is fetched once, so the id and name at index i come from the same query.
        String[][] list = objects();
        error = null;
        for (int i = 0; i < list[0].length; i++)
        {
            if (list[0][i].equals(value))
            {
                try
                {
                    // parseInt cannot fail here, since value equals a string built by
                    // Integer.toString in objects().
                    int id = Integer.parseInt(value);
                    // The loader is picked by type: the category tree for hierarchies, the
                    // workflow manager for collaboration areas, and the catalog otherwise.
                    Object object = isHierarchyType() ? (Object) ctx.getCatalogMgr().getCategoryTreeById(id)
                        : isCollaborationAreaType() ? (Object) ctx.getWorkflowMgr().getCollaborationAreaById(id)
                        : (Object) ctx.getCatalogMgr().getCatalogById(id);
                    // Object and name are set together only after a successful load; an
                    // AustinException leaves both unchanged and reports its message.
                    bean.setBean(object);
                    bean.setName(list[1][i]);
                    return true;
                }
                catch (AustinException e)
                {
                    error = e.getMessage();
                    return false;
                }
            }
        }
        // Reached when the post matched no listed id, including when nothing was posted.
        error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
        return false;
    }
}
