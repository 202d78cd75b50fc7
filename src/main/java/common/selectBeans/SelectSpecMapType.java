/*
 * Offers the five spec map types as a drop-down, in the order of TYPES, and stores the posted
 * type's stored name in the SpecMapTypeBean; the shown text is the type's localized name.
 */
package common.selectBeans;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.SpecMapTypeBean;
import common.context.AustinContext;
import common.enum_.gen.SpecMapType;
import common.locale.ResourceList;

/** The step that chooses the type of a spec map into a SpecMapTypeBean. */
public class SelectSpecMapType extends ISelectBeanAdapter
{
    /**
     * This order is the order of the drop-down's entries.
     */
    private static final SpecMapType[] TYPES = {SpecMapType.FILE_SPEC_CATALOG_SPEC_MAP_ENUM,
        SpecMapType.CATALOG_SPEC_MARKET_SPEC_MAP_ENUM, SpecMapType.FILE_SPEC_CATALOG_MAP_ENUM,
        SpecMapType.CATALOG_MARKET_SPEC_MAP_ENUM, SpecMapType.CATALOG_CATALOG_MAP_ENUM};

    private final SpecMapTypeBean bean;

    public SelectSpecMapType(AustinContext ctx, SpecMapTypeBean bean)
    {
        super(ctx, ctx.getMessage(ResourceList.GENERAL_INFO_TYPE).toString());
        this.bean = bean;
    }

    public boolean isSelected()
    {
        return bean.getName() != null;
    }

    public String getSelectedText()
    {
        return isSelected() ? SpecMapType.getEnumFromDbName(bean.getName()).toString(ctx) : "";
    }

    public String getControl(String fieldName)
    {
        return dropDown(fieldName, TYPES, bean.getName());
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        error = null;
        // Any name that SpecMapType resolves is taken, so the check rests on the enum and not on
        // TYPES; an absent or unknown value leaves the bean as it was.
        if (value == null || SpecMapType.getEnumFromDbName(value) == null)
        {
            error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
            return false;
        }
        bean.setName(ctx, value);
        return true;
    }
}
