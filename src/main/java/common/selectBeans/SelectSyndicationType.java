/*
 * Offers every syndication type the enum lists as a drop-down, preselecting the bean's current
 * type, and stores the posted one in the bean. Whether a choice was made is the bean's own flag,
 * not a null test.
 */
package common.selectBeans;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.SyndicationTypeBean;
import common.context.AustinContext;
import common.enum_.gen.SyndicationTypeEnum;

/** The export page's step choosing the export's type into the session's SyndicationTypeBean. */
public class SelectSyndicationType extends ISelectBeanAdapter
{
    private final SyndicationTypeBean bean;

    public SelectSyndicationType(AustinContext ctx, SyndicationTypeBean bean, String title)
    {
        super(ctx, title);
        this.bean = bean;
    }

    public boolean isSelected()
    {
        return bean.isChosen();
    }

    public String getSelectedText()
    {
        // Here and in getControl the bean's type is dereferenced, so it must be non-null even
        // before a choice is made.
        return bean.getSyndicationType().toString(ctx);
    }

    public String getControl(String fieldName)
    {
        SyndicationTypeEnum[] types = SyndicationTypeEnum.getValues();
        return dropDown(fieldName, types, bean.getSyndicationType().db);
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        // A value that resolves to no type leaves the bean unchanged and reports the required
        // message.
        SyndicationTypeEnum type = SyndicationTypeEnum.getEnumFromDbName(posted(request, fieldName));
        error = null;
        if (type == null)
        {
            error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
            return false;
        }
        bean.setSyndicationType(type);
        return true;
    }
}
