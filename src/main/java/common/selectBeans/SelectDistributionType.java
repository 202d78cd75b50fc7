/*
 * Offers a drop-down of the given LocModeEnum types and stores the chosen type's database name in
 * the shared Distribution. Only types in the modes array count: mode() matches the stored or
 * posted string against them. As a result, isSelected is false for a type outside the list, while
 * getSelectedText still names any known type.
 */
package common.selectBeans;

import javax.servlet.http.HttpServletRequest;

import com.ibm.ccd.connectivity.common.Distribution;

import common.context.AustinContext;
import common.enum_.gen.LocModeEnum;
import common.locale.ResourceList;

/**
 * The distribution page's step choosing the type of the session's distribution among the types
 * given (by default those a user makes distributions of). Its form also posts the step's sequence.
 */
public class SelectDistributionType extends ISelectBeanAdapter
{
    private final Distribution dist;
    /**
     * This array may contain nulls, and every loop over it skips them.
     */
    private final LocModeEnum[] modes;

    public SelectDistributionType(AustinContext ctx, Distribution dist)
    {
        this(ctx, dist, LocModeEnum.DISTRIBUTION_TYPES);
    }

    public SelectDistributionType(AustinContext ctx, Distribution dist, LocModeEnum[] modes)
    {
        super(ctx, ctx.getMessage(ResourceList.DISTRIBUTION_INFO_TYPE).toString());
        this.dist = dist;
        this.modes = modes;
    }

    public boolean isSelected()
    {
        return mode(dist.getDistributionType()) != null;
    }

    private LocModeEnum mode(String db)
    {
        for (int i = 0; i < modes.length; i++)
        {
            if (modes[i] != null && modes[i].db.equals(db))
            {
                return modes[i];
            }
        }
        return null;
    }

    public String getSelectedText()
    {
        LocModeEnum mode = LocModeEnum.getEnumFromDbName(dist.getDistributionType());
        return (mode == null) ? null : mode.toString(ctx);
    }

    public String getControl(String fieldName)
    {
        // The non-null modes are counted first so the value and label arrays are sized exactly,
        // and j then fills them in order. For example, modes {A, null, B} give values {A.db,
        // B.db}.
        int n = 0;
        for (int i = 0; i < modes.length; i++)
        {
            n += (modes[i] == null) ? 0 : 1;
        }
        String[] values = new String[n];
        String[] labels = new String[n];
        for (int i = 0, j = 0; i < modes.length; i++)
        {
            if (modes[i] != null)
            {
                values[j] = modes[i].db;
                labels[j++] = modes[i].toString(ctx);
            }
        }
        return dropDown(fieldName, values, labels, dist.getDistributionType()) + "<input type=hidden name=sequence value='2'>";
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        // Validating through mode() refuses any posted value outside the offered types, including
        // a null post.
        LocModeEnum mode = mode(posted(request, fieldName));
        error = null;
        if (mode == null)
        {
            error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
            return false;
        }
        dist.setType(mode.db);
        return true;
    }
}
