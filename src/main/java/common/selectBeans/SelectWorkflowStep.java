/*
 * Offers the step names of a collaboration area's workflow as a drop-down and stores the chosen
 * name, with the area's id, in a WorkflowStepObjectBean. The area comes from the container: first
 * the catalog given at construction, replaced by a hierarchy through setCtrBean. Each control and
 * each posted request looks up the area and its steps again. A container that is not a
 * collaboration area, or a failed lookup, yields no steps, so nothing can be chosen.
 */
package common.selectBeans;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.ibm.ccd.element.interfaces.IContainer;
import com.ibm.ccd.workflow.interfaces.ICollaborationArea;

import common.austinBeans.CatalogBean;
import common.austinBeans.CategoryTreeBean;
import common.austinBeans.WorkflowStepObjectBean;
import common.context.AustinContext;
import common.error.AustinException;
import common.locale.ResourceList;

/**
 * The step that chooses the workflow step of a collaboration area (the catalog's, or the
 * hierarchy's once setCtrBean gave one) that a feed puts its entries into, into a
 * WorkflowStepObjectBean.
 */
public class SelectWorkflowStep extends ISelectBeanAdapter
{
    private final WorkflowStepObjectBean bean;
    /**
     * The catalog or hierarchy object the area is looked up from; null where no catalog bean was
     * given.
     */
    private Object container;

    public SelectWorkflowStep(AustinContext ctx, WorkflowStepObjectBean bean, CatalogBean ctgBean)
    {
        super(ctx, ctx.getMessage(ResourceList.WORKFLOW_INFO_WORKFLOW_STEPS).toString());
        this.bean = bean;
        this.container = (ctgBean == null) ? null : ctgBean.getBean();
    }

    /** Takes the steps from the hierarchy's collaboration area. */
    public void setCtrBean(CategoryTreeBean ctrBean)
    {
        // ctrBean must be non-null; after this call the catalog given at construction is no longer
        // used.
        container = ctrBean.getBean();
    }

    /** The collaboration area of the container, or null. */
    private ICollaborationArea area()
    {
        // Any object other than an IContainer flagged as a collaboration area, null included, has
        // no area.
        if (!(container instanceof IContainer) || !((IContainer) container).isCollaborationArea())
        {
            return null;
        }
        try
        {
            return ctx.getWorkflowMgr().getCollaborationAreaById(((IContainer) container).getId());
        }
        catch (AustinException e)
        {
            // A failed lookup is treated as no area, which gives an empty step list.
            return null;
        }
    }

    /** The names of the area's workflow's steps. */
    private List<String> steps()
    {
        List<String> names = new ArrayList<String>();
        ICollaborationArea area = area();
        try
        {
            if (area != null && area.getWorkflow() != null)
            {
                // The step names are the keys of the workflow's step map, turned into strings.
                for (Iterator i = area.getWorkflow().getSteps().keySet().iterator(); i.hasNext();)
                {
                    names.add(String.valueOf(i.next()));
                }
            }
        }
        catch (AustinException e)
        {
            // no steps to offer
        }
        return names;
    }

    public boolean isSelected()
    {
        return bean.getBean() != null;
    }

    public String getSelectedText()
    {
        return isSelected() ? bean.getBean().getStepName() : "";
    }

    public String getControl(String fieldName)
    {
        String[] names = steps().toArray(new String[0]);
        return dropDown(fieldName, names, names, isSelected() ? bean.getBean().getStepName() : null);
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        error = null;
        // Only a name among the current steps passes; on failure the bean keeps its earlier step.
        if (value == null || !steps().contains(value))
        {
            error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
            return false;
        }
        // area() is not null here, since steps() had just found an area in order to return a list
        // containing the value.
        bean.setBean(new WorkflowStepObjectBean.Step(area().getId(), value));
        return true;
    }
}
