/*
 * Chooses a catalog view and stores its id and name in a CtgViewBean, where id -1 means no view.
 * The static helpers views, control and choose take the object type and id as parameters and are
 * shared with the hierarchy view step, so both steps fill the bean in the same way. Here the
 * object is the chosen catalog, keyed by the catalog type's stored name.
 */
package common.selectBeans;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.CatalogBean;
import common.austinBeans.CtgViewBean;
import common.context.AustinContext;
import common.enum_.gen.SessionBeanEnum;
import common.gendb.GenSecCviCtgView;
import common.gendb.GenSecCviCtgViewTable;
import common.locale.ResourceList;

/** A step choosing one of the views of the catalog chosen before into a CtgViewBean. */
public class SelectCtgView extends ISelectBeanAdapter
{
    private final CtgViewBean bean;
    private final CatalogBean ctgBean;

    public SelectCtgView(AustinContext ctx, CtgViewBean bean, CatalogBean ctgBean)
    {
        super(ctx, ctx.getMessage(ResourceList.CATALOG_INFO_CATALOG_VIEW).toString());
        this.bean = bean;
        this.ctgBean = ctgBean;
    }

    /** The views of the object (a SessionBeanEnum's stored name and id), for the views' steps. */
    static GenSecCviCtgView[] views(AustinContext ctx, String objectType, int objectId)
    {
        try
        {
            // An SQLException is rethrown as an unchecked IllegalStateException, so callers get no
            // checked exception.
            return GenSecCviCtgViewTable.getByObject(ctx, objectType, objectId);
        }
        catch (SQLException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** The drop-down of the views, the bean's one selected. */
    static String control(ISelectBeanAdapter step, String fieldName, GenSecCviCtgView[] views, CtgViewBean bean)
    {
        String[] ids = new String[views.length];
        String[] names = new String[views.length];
        for (int i = 0; i < ids.length; i++)
        {
            ids[i] = Integer.toString(views[i].getViewId());
            names[i] = views[i].getViewName();
        }
        // The option whose id equals the bean's view id is preselected; the bean's id is passed as
        // it stands, including -1.
        return ISelectBeanAdapter.dropDown(fieldName, ids, names, Integer.toString(bean.getCtgViewId()));
    }

    /** Puts the posted view into the bean; false if it is none of the views. */
    static boolean choose(String value, GenSecCviCtgView[] views, CtgViewBean bean)
    {
        for (int i = 0; i < views.length; i++)
        {
            if (Integer.toString(views[i].getViewId()).equals(value))
            {
                // Both id and name are stored, so getSelectedText can show the name without
                // another lookup.
                bean.setCtgViewId(views[i].getViewId());
                bean.setCtgViewName(views[i].getViewName());
                return true;
            }
        }
        // On no match the bean is left unchanged, and the caller sets the error.
        return false;
    }

    private GenSecCviCtgView[] views()
    {
        // Without a chosen catalog the list is empty, so the drop-down has no options and every
        // post fails.
        return (ctgBean.getBean() == null) ? new GenSecCviCtgView[0] : views(ctx, SessionBeanEnum.CTG_ENUM.db, ctgBean.getBean().getId());
    }

    public boolean isSelected()
    {
        // A view id of -1 marks that no view is chosen; choose only ever stores ids taken from the
        // listed views.
        return bean.getCtgViewId() != -1;
    }

    public String getSelectedText()
    {
        return bean.getCtgViewName();
    }

    public String getControl(String fieldName)
    {
        return control(this, fieldName, views(), bean);
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        error = null;
        if (choose(posted(request, fieldName), views(), bean))
        {
            return true;
        }
        error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
        return false;
    }
}
