/*
 * Keeps the feed type in the bean as a database name string. A type counts as chosen whenever
 * FeedTypeEnum maps that string to a constant, and the drop-down offers the fixed TYPES list.
 */
package common.selectBeans;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.DataFeedBean;
import common.context.AustinContext;
import common.enum_.gen.FeedTypeEnum;
import common.locale.ResourceList;

/** The step that chooses the type of a new feed (FeedTypeEnum) into a DataFeedBean. */
public class SelectDataFeedType extends ISelectBeanAdapter
{
    /**
     * These four types are offered, in this order.
     */
    private static final FeedTypeEnum[] TYPES = {FeedTypeEnum.ITEM_FEED_ENUM, FeedTypeEnum.CATEGORY_TREE_FEED_ENUM,
        FeedTypeEnum.ITEM_TO_CATEGORY_MAP_FEED_ENUM, FeedTypeEnum.BINARY_FEED_ENUM};

    private final DataFeedBean bean;

    public SelectDataFeedType(AustinContext ctx, DataFeedBean bean)
    {
        super(ctx, ctx.getMessage(ResourceList.HELP_SYSTEM_FEED_TYPE).toString());
        this.bean = bean;
    }

    public boolean isSelected()
    {
        // A null or unknown stored name maps to no constant and counts as not chosen.
        return FeedTypeEnum.getEnumFromDbName(bean.getFeedType()) != null;
    }

    public String getSelectedText()
    {
        return isSelected() ? FeedTypeEnum.getEnumFromDbName(bean.getFeedType()).toString(ctx) : "";
    }

    public String getControl(String fieldName)
    {
        return dropDown(fieldName, TYPES, bean.getFeedType());
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        error = null;
        // A posted value is checked against the whole FeedTypeEnum through getEnumFromDbName, not
        // against TYPES; a missing value is rejected before the lookup.
        if (value == null || FeedTypeEnum.getEnumFromDbName(value) == null)
        {
            error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
            return false;
        }
        bean.setFeedType(value);
        return true;
    }
}
