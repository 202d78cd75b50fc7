package common.selectBeans;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.StringBean;
import common.context.AustinContext;
import common.enum_.gen.CategoryTreeTypeEnum;

/**
 * A step choosing the kind of a new hierarchy (category tree or organization tree) into a
 * StringBean: its stored name into the bean's name. The label is the bean's type.
 */
public class SelectTreeType extends ISelectBeanAdapter
{
    private static final CategoryTreeTypeEnum[] TYPES = { CategoryTreeTypeEnum.CATEGORY_TREE_ENUM,
        CategoryTreeTypeEnum.ORGANIZATION_TREE_ENUM };

    private final StringBean bean;

    public SelectTreeType(AustinContext ctx, StringBean bean)
    {
        super(ctx, bean.getType());
        this.bean = bean;
    }

    public boolean isSelected()
    {
        return CategoryTreeTypeEnum.getEnumFromDbName(bean.getName()) != null;
    }

    public String getSelectedText()
    {
        CategoryTreeTypeEnum type = CategoryTreeTypeEnum.getEnumFromDbName(bean.getName());
        return (type == null) ? "" : type.toString(ctx);
    }

    public String getControl(String fieldName)
    {
        return dropDown(fieldName, TYPES, bean.getName());
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        CategoryTreeTypeEnum type = CategoryTreeTypeEnum.getEnumFromDbName(posted(request, fieldName));
        if (type == null)
        {
            error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
            return false;
        }
        error = null;
        bean.setName(type.db);
        return true;
    }
}
