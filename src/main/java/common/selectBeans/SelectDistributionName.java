package common.selectBeans;

import javax.servlet.http.HttpServletRequest;

import com.ibm.ccd.connectivity.common.Distribution;

/**
 * The distribution page's step naming the distribution of the session. Its form also posts the
 * step's sequence, so that the page keeps the distribution being made.
 */
public class SelectDistributionName extends ISelectBeanAdapter
{
    private final Distribution dist;

    public SelectDistributionName(common.context.AustinContext ctx, Distribution dist, String title)
    {
        super(ctx, title);
        this.dist = dist;
    }

    public boolean isSelected()
    {
        return dist.getName() != null && dist.getName().length() > 0;
    }

    public String getSelectedText()
    {
        return dist.getName();
    }

    public String getControl(String fieldName)
    {
        return textField(fieldName, dist.getName()) + "<input type=hidden name=sequence value='1'>";
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        error = null;
        if (value == null)
        {
            error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
            return false;
        }
        dist.setName(value);
        return true;
    }
}
