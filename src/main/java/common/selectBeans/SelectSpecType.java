/*
 * Offers the seven spec types as a drop-down and stores the posted type's stored name in the
 * SpecTypeBean's spec type. The step counts as chosen only while that name still resolves to a
 * SpecTypeEnum, whose localized name is the shown text.
 */
package common.selectBeans;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.SpecTypeBean;
import common.context.AustinContext;
import common.enum_.gen.SpecTypeEnum;
import common.locale.ResourceList;

/** The step that chooses the type of a new spec into a SpecTypeBean. */
public class SelectSpecType extends ISelectBeanAdapter
{
    /** The types a new spec can have. */
    static final SpecTypeEnum[] TYPES = {SpecTypeEnum.PRIMARY_SPEC_ENUM, SpecTypeEnum.SECONDARY_SPEC_ENUM,
        SpecTypeEnum.SUB_SPEC_ENUM, SpecTypeEnum.FILE_SPEC_ENUM, SpecTypeEnum.LKP_SPEC_ENUM, SpecTypeEnum.MKT_SPEC_ENUM,
        SpecTypeEnum.SCRIPT_INPUT_SPEC_ENUM};

    /**
     * The bean whose specType this step reads and writes through setType.
     */
    private final SpecTypeBean bean;

    public SelectSpecType(AustinContext ctx, SpecTypeBean bean)
    {
        super(ctx, ctx.getMessage(ResourceList.CATEGORY_INFO_SPEC).toString());
        this.bean = bean;
    }

    public boolean isSelected()
    {
        // A name that is set but resolves to no type counts as not chosen, so getSelectedText only
        // resolves names that give a type.
        return bean.specType != null && SpecTypeEnum.getEnumFromDbName(bean.specType) != null;
    }

    public String getSelectedText()
    {
        return isSelected() ? SpecTypeEnum.getEnumFromDbName(bean.specType).toString(ctx) : "";
    }

    public String getControl(String fieldName)
    {
        return dropDown(fieldName, TYPES, bean.specType);
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        error = null;
        // As in isSelected, validity is tested by the enum, so the stored name of any SpecTypeEnum
        // passes, not only those in TYPES; on failure the bean keeps its earlier type.
        if (value == null || SpecTypeEnum.getEnumFromDbName(value) == null)
        {
            error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
            return false;
        }
        bean.setType(value);
        return true;
    }
}
