/*
 * Lists the company's objects of the type held by the type bean and stores the chosen one, with
 * its display name, in the object bean. objects() builds parallel id and name arrays from the
 * table or document store that matches the type. getControl renders them as a drop-down, and
 * processRequest matches the posted id against a fresh listing before object() loads the full
 * object. Both listing and loading read the type bean on every call, so a type must be chosen
 * first, and changing it changes which ids are accepted.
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
import common.gendb.GenCtgFeeFeed;
import common.gendb.GenCtgFeeFeedTable;
import common.gendb.GenCtgSelSelection;
import common.gendb.GenCtgSelSelectionTable;
import common.gendb.GenWflWfdWorkflowDef;
import common.gendb.GenWflWfdWorkflowDefTable;
import common.gendb.GenWflCoaCollaborationArea;
import common.gendb.GenWflCoaCollaborationAreaTable;
import common.security.ObjectTypeInfo;

/**
 * A step choosing an object of the type chosen in an ObjectTypeBean into an ObjectBean: one of the
 * company's objects of that type (catalogs where the type is none of the others).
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
        // The title is set after super because Java does not allow an instance method such as msg
        // in the arguments of the super call.
        this.title = msg("SELECTBEANS_INFO_OBJECT", null);
    }

    /**
     * The ids (first row) and names (second row) of the objects of the chosen type: catalogs,
     * hierarchies, collaboration areas, workflows, selections, imports, or the top document store
     * folders (by their path).
     */
    private String[][] objects()
    {
        try
        {
            // Any type id not matched below falls to the final branch and lists catalogs.
            int type = typeBean.getBean().getId();
            java.util.List<String> ids = new java.util.ArrayList<String>();
            java.util.List<String> names = new java.util.ArrayList<String>();
            if (type == ObjectTypeInfo.CollaborationArea)
            {
                for (GenWflCoaCollaborationArea a : GenWflCoaCollaborationAreaTable.getByCompany(ctx, ctx.getCompanyId()))
                {
                    ids.add(Integer.toString(a.getId()));
                    names.add(a.getName());
                }
            }
            else if (type == ObjectTypeInfo.Hierarchy)
            {
                for (GenCtgCtrCategoryTree t : GenCtgCtrCategoryTreeTable.getByCompany(ctx, ctx.getCompanyId()))
                {
                    ids.add(Integer.toString(t.getId()));
                    names.add(t.getName());
                }
            }
            else if (type == ObjectTypeInfo.Workflow)
            {
                for (GenWflWfdWorkflowDef w : GenWflWfdWorkflowDefTable.getByCompany(ctx, ctx.getCompanyId()))
                {
                    ids.add(Integer.toString(w.getId()));
                    names.add(w.getName());
                }
            }
            else if (type == ObjectTypeInfo.Selection)
            {
                for (GenCtgSelSelection sel : GenCtgSelSelectionTable.getVisibleByCompany(ctx, ctx.getCompanyId()))
                {
                    // the map page saves a selection as a static one: rule selections are not listed
                    if (!common.enum_.gen.SelectionTypeEnum.STATICSELECTION_ENUM.db.equals(sel.getType())) continue;
                    ids.add(Integer.toString(sel.getSelectionId()));
                    names.add(sel.getName());
                }
            }
            else if (type == ObjectTypeInfo.Import)
            {
                for (GenCtgFeeFeed feed : GenCtgFeeFeedTable.getByCompany(ctx, ctx.getCompanyId()))
                {
                    ids.add(Integer.toString(feed.getFeedId()));
                    names.add(feed.getName());
                }
            }
            else if (type == ObjectTypeInfo.DocStore)
            {
                // Document store folders use their path string as both id and name, so the posted
                // value is the path itself.
                for (String dir : ctx.getDocStoreMgr().getDirsInDir("/"))
                {
                    ids.add(dir);
                    names.add(dir);
                }
            }
            else
            {
                for (GenCtgCtgCatalog c : GenCtgCtgCatalogTable.getByCompany(ctx, ctx.getCompanyId()))
                {
                    ids.add(Integer.toString(c.getId()));
                    names.add(c.getName());
                }
            }
            // Index i of the id array and of the name array describe the same object;
            // processRequest relies on this to pair an id with its name.
            return new String[][] {ids.toArray(new String[0]), names.toArray(new String[0])};
        }
        catch (SQLException | AustinException e)
        {
            // Database and lookup failures are rethrown unchecked, so getControl and
            // processRequest fail instead of showing a partial list.
            throw new IllegalStateException(e);
        }
    }

    /** The object of the chosen type of the id (a document store folder: its path). */
    private Object object(String value) throws AustinException
    {
        int type = typeBean.getBean().getId();
        if (type == ObjectTypeInfo.DocStore)
        {
            return value;
        }
        // Only ids taken from objects() reach here, so for every type but the document store the
        // value parses back to the number written by Integer.toString.
        int id = Integer.parseInt(value);
        // The type tests run in the same order as in objects(), so an id listed from one table is
        // resolved against that same table; a type that matches none loads a catalog, just as
        // objects() lists catalogs for it.
        return (type == ObjectTypeInfo.Hierarchy) ? (Object) ctx.getCatalogMgr().getCategoryTreeById(id)
            : (type == ObjectTypeInfo.CollaborationArea) ? (Object) ctx.getWorkflowMgr().getCollaborationAreaById(id)
            : (type == ObjectTypeInfo.Workflow) ? (Object) ctx.getWorkflowMgr().getWorkflowById(id)
            : (type == ObjectTypeInfo.Selection) ? (Object) ctx.getCatalogMgr().getSelection(ctx, id)
            : (type == ObjectTypeInfo.Import) ? (Object) com.ibm.ccd.connectivity.common.Feed.getById(ctx, id)
            : (Object) ctx.getCatalogMgr().getCatalogById(id);
    }

    public boolean isSelected()
    {
        return bean.getBean() != null;
    }

    public String getSelectedText()
    {
        // An object without a name interface, such as a folder path string, shows the name stored
        // from the listing when it was chosen.
        return (bean.getBean() instanceof INamed) ? ((INamed) bean.getBean()).getName() : bean.getName();
    }

    public String getControl(String fieldName)
    {
        String[][] list = objects();
        // Preselects the chosen object by its id when it has one; otherwise no entry is
        // preselected.
        String selected = (bean.getBean() instanceof IUnique) ? Integer.toString(((IUnique) bean.getBean()).getId()) : "";
        return dropDown(fieldName, list[0], list[1], selected);
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        String[][] list = objects();
        error = null;
        for (int i = 0; i < list[0].length; i++)
        {
            // A posted value not in the current listing, including a missing parameter, leaves the
            // bean unchanged and gives the value-required error; e.g. an object deleted after the
            // page was rendered is refused.
            if (list[0][i].equals(value))
            {
                try
                {
                    bean.setBean(object(value));
                    // The name is set only after the object loads, so a failed load leaves both
                    // the bean and its name unchanged.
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
        error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
        return false;
    }
}
