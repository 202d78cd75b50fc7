package common.selectBeans;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.DistributionGroupBean;
import common.context.AustinContext;
import common.locale.ResourceList;

/**
 * A step choosing distribution groups into a DistributionGroupBean (their ids). With "optional" the
 * step may be passed with none chosen. The company's distribution groups come from the
 * distributions of the connectivity part; until those are in the program the list is empty.
 */
public class SelectDistributionGroup extends ISelectBeanAdapter
{
    private final boolean optional;
    private final DistributionGroupBean bean;

    public SelectDistributionGroup(AustinContext ctx, boolean optional, DistributionGroupBean bean)
    {
        super(ctx, ctx.getMessage(ResourceList.ALERTS_INFO_DISTRIBUTIONS).toString());
        this.optional = optional;
        this.bean = bean;
    }

    public boolean isSelected()
    {
        return bean.chosen;
    }

    public String getSelectedText()
    {
        return bean.distGrps.isEmpty() ? ctx.getMessage(ResourceList.ALERTS_INFO_NONE_AVAILABLE).toString()
            : String.join(", ", bean.distGrps);
    }

    public String getControl(String fieldName)
    {
        return "<select class=form multiple size=4 name='" + common.util.StringUtils.escapeForHTML(fieldName) + "'></select>";
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        // no group is offered, so none of the posted values is one of the company's groups
        if (!optional)
        {
            error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
            return false;
        }
        bean.distGrps.clear();
        bean.dists.clear();
        bean.chosen = true;
        error = null;
        return true;
    }
}
