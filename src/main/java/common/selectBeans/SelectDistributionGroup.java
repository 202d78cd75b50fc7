/*
 * Builds one multi-select list of the company's distribution groups and distributions, and writes
 * the selection into the bean's distGrps and dists collections as id strings. Group options carry
 * the "g" prefix so group ids and distribution ids cannot collide. processRequest matches posted
 * values only against the current lists, so ids no longer offered are dropped. Every method
 * reloads both lists, and a lookup failure is rethrown as IllegalStateException rather than shown
 * as an error. The bean's chosen flag, set by processRequest, is what isSelected reports.
 */
package common.selectBeans;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.ibm.ccd.connectivity.common.Distribution;
import com.ibm.ccd.connectivity.common.DistributionGroup;

import common.austinBeans.DistributionGroupBean;
import common.context.AustinContext;
import common.enum_.gen.LocModeEnum;
import common.error.AustinException;
import common.locale.ResourceList;
import common.util.StringUtils;

/**
 * A step choosing where an alert or an export is also delivered into a DistributionGroupBean: the
 * company's distribution groups (posted as "g" and the group's id) and distributions (their ids;
 * incoming FTP folders, which only imports read, are not offered). With "optional" the step may be
 * passed with none chosen.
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

    /** The prefix of a group's posted value. */
    private static final String GROUP = "g";

    /**
     * The list is loaded on each call. Incoming FTP distributions are filtered out here, so every
     * method that uses this list neither shows nor accepts them.
     */
    private Distribution[] distributions()
    {
        try
        {
            List<Distribution> list = new java.util.ArrayList<Distribution>();
            for (Distribution dist : Distribution.getByCompany(ctx, ctx.getCompanyId()))
            {
                if (!LocModeEnum.INCOMING_FTP_ENUM.db.equals(dist.getDistributionType()))
                {
                    list.add(dist);
                }
            }
            return list.toArray(new Distribution[list.size()]);
        }
        catch (AustinException e)
        {
            // An unchecked wrapper is used because the step's methods that call this do not
            // declare AustinException.
            throw new IllegalStateException(e);
        }
    }

    private DistributionGroup[] groups()
    {
        try
        {
            return DistributionGroup.getByCompany(ctx);
        }
        catch (AustinException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** The ids of the chosen distributions joined by "|". */
    public String getDists()
    {
        return bean.getDistsString();
    }

    /** The ids of the chosen distribution groups joined by "|". */
    public String getDistGrps()
    {
        return bean.getDistGrpsString();
    }

    public boolean isSelected()
    {
        return bean.chosen;
    }

    public String getSelectedText()
    {
        StringBuffer names = new StringBuffer();
        DistributionGroup[] groups = groups();
        for (int i = 0; i < groups.length; i++)
        {
            // Names come out groups first, then distributions, each in the order the lookup
            // returns, comma-joined. For example, a group "Ops" and a distribution "Nightly" give
            // "Ops, Nightly".
            if (bean.distGrps.contains(Integer.toString(groups[i].getDistributionGroupId())))
            {
                names.append(names.length() == 0 ? "" : ", ").append(groups[i].getDistributionGroupName());
            }
        }
        Distribution[] all = distributions();
        for (int i = 0; i < all.length; i++)
        {
            if (bean.dists.contains(Integer.toString(all[i].getDistributionId())))
            {
                names.append(names.length() == 0 ? "" : ", ").append(all[i].getDistributionName());
            }
        }
        // An empty result shows the none-available message, both when nothing was chosen and when
        // the chosen ids no longer exist.
        return (names.length() == 0) ? ctx.getMessage(ResourceList.ALERTS_INFO_NONE_AVAILABLE).toString() : names.toString();
    }

    public String getControl(String fieldName)
    {
        StringBuffer sb = new StringBuffer("<select class=form multiple size=4 name='").append(StringUtils.escapeForHTML(fieldName)).append("'>");
        DistributionGroup[] groups = groups();
        for (int i = 0; i < groups.length; i++)
        {
            String id = Integer.toString(groups[i].getDistributionGroupId());
            // The "g" prefix tells a group option from a distribution option with the same number.
            // For example, group 5 posts "g5" while distribution 5 posts "5".
            sb.append("<option value='").append(GROUP).append(id).append("'").append(bean.distGrps.contains(id) ? " selected" : "")
                .append(">").append(StringUtils.escapeForHTML(groups[i].getDistributionGroupName())).append("</option>");
        }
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
        // When no option is selected there is no parameter at all, and that is handled as an empty
        // list.
        List<String> posted = (values == null) ? Arrays.<String>asList() : Arrays.asList(values);
        // Both collections are cleared first, so the post replaces the earlier choice entirely
        // instead of adding to it.
        bean.distGrps.clear();
        bean.dists.clear();
        DistributionGroup[] groups = groups();
        for (int i = 0; i < groups.length; i++)
        {
            String id = Integer.toString(groups[i].getDistributionGroupId());
            if (posted.contains(GROUP + id))
            {
                bean.distGrps.add(id);
            }
        }
        Distribution[] all = distributions();
        for (int i = 0; i < all.length; i++)
        {
            String id = Integer.toString(all[i].getDistributionId());
            if (posted.contains(id))
            {
                bean.dists.add(id);
            }
        }
        // For an optional step an empty selection still counts as chosen, so isSelected turns true
        // with no deliveries.
        if (bean.dists.isEmpty() && bean.distGrps.isEmpty() && !optional)
        {
            error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
            // chosen is reset on failure, so a step that passed before stops counting as done
            // after an empty required post.
            bean.chosen = false;
            return false;
        }
        bean.chosen = true;
        error = null;
        return true;
    }
}
