package common.selectBeans;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.ibm.ccd.connectivity.common.Distribution;

import common.austinBeans.DistributionGroupBean;
import common.context.AustinContext;
import common.error.AustinException;
import common.locale.ResourceList;
import common.util.StringUtils;

/**
 * A step choosing where an alert is also delivered into a DistributionGroupBean: distributions of
 * the company (their ids). With "optional" the step may be passed with none chosen. The program has
 * no distribution groups yet, so only distributions are offered.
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

    private Distribution[] distributions()
    {
        try
        {
            return Distribution.getByCompany(ctx, ctx.getCompanyId());
        }
        catch (AustinException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public boolean isSelected()
    {
        return bean.chosen;
    }

    public String getSelectedText()
    {
        StringBuffer names = new StringBuffer();
        Distribution[] all = distributions();
        for (int i = 0; i < all.length; i++)
        {
            if (bean.dists.contains(Integer.toString(all[i].getDistributionId())))
            {
                names.append(names.length() == 0 ? "" : ", ").append(StringUtils.escapeForHTML(all[i].getDistributionName()));
            }
        }
        return (names.length() == 0) ? ctx.getMessage(ResourceList.ALERTS_INFO_NONE_AVAILABLE).toString() : names.toString();
    }

    public String getControl(String fieldName)
    {
        StringBuffer sb = new StringBuffer("<select class=form multiple size=4 name='").append(StringUtils.escapeForHTML(fieldName)).append("'>");
        Distribution[] all = distributions();
        for (int i = 0; i < all.length; i++)
        {
            String id = Integer.toString(all[i].getDistributionId());
            sb.append("<option value='").append(id).append("'").append(bean.dists.contains(id) ? " selected" : "").append(">")
                .append(StringUtils.escapeForHTML(all[i].getDistributionName())).append("</option>");
        }
        return sb.append("</select>").toString();
    }

    /** Takes the chosen distributions of the company; none only where the step is optional. */
    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String[] values = request.getParameterValues(fieldName);
        List<String> posted = (values == null) ? Arrays.<String>asList() : Arrays.asList(values);
        bean.distGrps.clear();
        bean.dists.clear();
        Distribution[] all = distributions();
        for (int i = 0; i < all.length; i++)
        {
            String id = Integer.toString(all[i].getDistributionId());
            if (posted.contains(id))
            {
                bean.dists.add(id);
            }
        }
        if (bean.dists.isEmpty() && !optional)
        {
            error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
            bean.chosen = false;
            return false;
        }
        bean.chosen = true;
        error = null;
        return true;
    }
}
