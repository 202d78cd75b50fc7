/*
 * Chooses a hierarchy view by reusing SelectCtgView's static helpers, keyed by the hierarchy
 * type's stored name and the chosen hierarchy's id. It writes the same CtgViewBean fields, id and
 * name, with -1 meaning none.
 */
package common.selectBeans;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.CategoryTreeBean;
import common.austinBeans.CtgViewBean;
import common.context.AustinContext;
import common.enum_.gen.SessionBeanEnum;
import common.gendb.GenSecCviCtgView;
import common.locale.ResourceList;

/** A step choosing one of the views of the hierarchy chosen before into a CtgViewBean. */
public class SelectCtrView extends ISelectBeanAdapter
{
    private final CtgViewBean bean;
    private final CategoryTreeBean ctrBean;

    public SelectCtrView(AustinContext ctx, CtgViewBean bean, CategoryTreeBean ctrBean)
    {
        super(ctx, ctx.getMessage(ResourceList.VIEW_INFO_HIERARCHY_VIEW).toString());
        this.bean = bean;
        this.ctrBean = ctrBean;
    }

    private GenSecCviCtgView[] views()
    {
        // Without a chosen hierarchy the list is empty, so nothing is offered and every post is
        // rejected.
        return (ctrBean.getBean() == null) ? new GenSecCviCtgView[0] : SelectCtgView.views(ctx, SessionBeanEnum.CATTREE_ENUM.db, ctrBean.getBean().getId());
    }

    public boolean isSelected()
    {
        return bean.getCtgViewId() != -1;
    }

    public String getSelectedText()
    {
        return bean.getCtgViewName();
    }

    public String getControl(String fieldName)
    {
        return SelectCtgView.control(this, fieldName, views(), bean);
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        error = null;
        // A posted value that is not one of this hierarchy's views leaves the bean as it was and
        // sets the required-value error.
        if (SelectCtgView.choose(posted(request, fieldName), views(), bean))
        {
            return true;
        }
        error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
        return false;
    }
}
