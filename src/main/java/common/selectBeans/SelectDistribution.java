/*
 * Offers the company's distributions in a drop-down keyed by id and copies the chosen one into the
 * shared Distribution object. An id of -1 means none chosen, both in isSelected and as the "no
 * choice" value in processRequest. Lookup failures are shown as text in the control, or returned
 * as the step's error.
 */
package common.selectBeans;

import javax.servlet.http.HttpServletRequest;

import com.ibm.ccd.connectivity.common.Distribution;

import common.context.AustinContext;
import common.error.AustinException;
import common.locale.ResourceList;
import common.util.StringUtils;

/** The step that chooses one of the company's distributions into the session's Distribution. */
public class SelectDistribution extends ISelectBeanAdapter
{
    private final Distribution dist;

    public SelectDistribution(AustinContext ctx, Distribution dist)
    {
        super(ctx, ctx.getMessage(ResourceList.REPORT_INFO_DELIVERY_LOCATION).toString());
        this.dist = dist;
    }

    public boolean isSelected()
    {
        return dist.getDistributionId() != -1;
    }

    public String getSelectedText()
    {
        return dist.getDistributionName();
    }

    public String getControl(String fieldName)
    {
        try
        {
            Distribution[] list = Distribution.getByCompany(ctx, ctx.getCompanyId());
            // With no distributions the control is only a message, so the form carries no field
            // for this step.
            if (list.length == 0)
            {
                return ctx.getMessage(ResourceList.GENERAL_INFO_NONE_AVAILABLE).toString();
            }
            String[] values = new String[list.length];
            String[] labels = new String[list.length];
            for (int i = 0; i < list.length; i++)
            {
                values[i] = String.valueOf(list[i].getDistributionId());
                labels[i] = list[i].getDistributionName();
            }
            return dropDown(fieldName, values, labels, String.valueOf(dist.getDistributionId()));
        }
        catch (AustinException e)
        {
            return StringUtils.escapeForHTML(e.getMessage());
        }
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        error = null;
        Distribution chosen = null;
        try
        {
            // -1 doubles as the "none" id, so it skips the lookup. A null result from getById is
            // then handled the same as no choice.
            int id = StringUtils.checkInt(posted(request, fieldName), -1);
            chosen = (id == -1) ? null : Distribution.getById(ctx, id);
        }
        catch (AustinException e)
        {
            error = e.getMessage();
            return false;
        }
        if (chosen == null)
        {
            error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
            return false;
        }
        // Copies the chosen distribution into the shared object rather than replacing the
        // reference, so every holder of dist sees the choice.
        dist.set(chosen);
        return true;
    }
}
