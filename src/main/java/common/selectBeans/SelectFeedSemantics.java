/*
 * Offers feed semantics from the SEMANTICS array as a drop-down and stores the chosen enum's
 * database name in a DataFeedBean. isSelected, getSelectedText and processRequest all resolve the
 * value through ItmFeedSemanticsEnum.getEnumFromDbName. As a result, a stored or posted value
 * counts only if it maps to a known enum.
 */
package common.selectBeans;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.DataFeedBean;
import common.context.AustinContext;
import common.enum_.gen.ItmFeedSemanticsEnum;
import common.locale.ResourceList;

/** The step that chooses how a new feed treats the entries it loads (ItmFeedSemanticsEnum) into a DataFeedBean. */
public class SelectFeedSemantics extends ISelectBeanAdapter
{
    /**
     * The drop-down offers only the update semantics, while processRequest accepts any database
     * name the enum recognises.
     */
    private static final ItmFeedSemanticsEnum[] SEMANTICS = {ItmFeedSemanticsEnum.FEED_UPDATE_ENUM};

    private final DataFeedBean bean;

    public SelectFeedSemantics(AustinContext ctx, DataFeedBean bean)
    {
        super(ctx, ctx.getMessage(ResourceList.HELP_SYSTEM_FEED_SEMANTICS).toString());
        this.bean = bean;
    }

    public boolean isSelected()
    {
        return ItmFeedSemanticsEnum.getEnumFromDbName(bean.getFeedSemantics()) != null;
    }

    public String getSelectedText()
    {
        // The lookup is repeated to obtain the label through the enum's toString(ctx).
        return isSelected() ? ItmFeedSemanticsEnum.getEnumFromDbName(bean.getFeedSemantics()).toString(ctx) : "";
    }

    public String getControl(String fieldName)
    {
        return dropDown(fieldName, SEMANTICS, bean.getFeedSemantics());
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        error = null;
        // Null is rejected up front without calling the lookup; an unknown name fails the same
        // way.
        if (value == null || ItmFeedSemanticsEnum.getEnumFromDbName(value) == null)
        {
            error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
            return false;
        }
        bean.setFeedSemantics(value);
        return true;
    }
}
