/*
 * Offers the container types of ContainerTypeEnum as a drop-down of stored names with localized
 * labels, and stores the posted type and its label in the bean.
 */
package common.selectBeans;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.ContainerTypeBean;
import common.context.AustinContext;
import common.enum_.gen.ContainerTypeEnum;

/** A step choosing the kind of container (catalog or category tree) into a ContainerTypeBean. */
public class SelectContainerType extends ISelectBeanAdapter
{
    private final ContainerTypeBean bean;

    public SelectContainerType(AustinContext ctx, ContainerTypeBean bean, String title)
    {
        super(ctx, title);
        this.bean = bean;
    }

    public boolean isSelected()
    {
        return bean.getBean() != null;
    }

    public String getSelectedText()
    {
        return bean.getName();
    }

    public String getControl(String fieldName)
    {
        // dropDown pairs values and labels by index, so both arrays must list the types in the
        // same order and number.
        return dropDown(fieldName, ContainerTypeEnum.getDbNames(), ContainerTypeEnum.getStrValues(ctx),
            (bean.getBean() == null) ? "" : bean.getBean().db);
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        // posted gives null for a missing or blank field; where no type is found, the bean is left
        // as it was.
        ContainerTypeEnum type = ContainerTypeEnum.getEnumFromDbName(posted(request, fieldName));
        if (type == null)
        {
            error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
            return false;
        }
        error = null;
        bean.setBean(type);
        // getSelectedText shows this stored label, not a fresh translation of the type.
        bean.setName(type.toString(ctx));
        return true;
    }
}
