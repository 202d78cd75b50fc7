/*
 * Lets a user choose a data source's protocol from a fixed drop-down and stores the chosen type's
 * database name in the shared DataSourceBean. Reading and writing both go through the source type
 * column key. type() maps that stored string back to the enum on every call, so the bean holds
 * only the string.
 */
package common.selectBeans;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.DataSourceBean;
import common.context.AustinContext;
import common.enum_.gen.DataSourceEnum;
import common.enum_.gen.DataSourceTypeEnum;
import common.locale.ResourceList;

/**
 * The step that chooses the protocol of a data source (DataSourceTypeEnum) into its DataSourceBean.
 * Staging areas are data sources of their own and are not offered.
 */
public class SelectDataSourceType extends ISelectBeanAdapter
{
    /**
     * These are the offered choices. The staging area type is left out here and is also refused in
     * processRequest, so a hand-made post cannot select it.
     */
    private static final DataSourceTypeEnum[] TYPES = {DataSourceTypeEnum.DOC_STORE_ENUM,
        DataSourceTypeEnum.PULL_FTP_ENUM, DataSourceTypeEnum.PUSH_WWW_ENUM};

    private final DataSourceBean bean;

    public SelectDataSourceType(AustinContext ctx, DataSourceBean bean)
    {
        super(ctx, ctx.getMessage(ResourceList.GENERAL_INFO_TYPE).toString());
        this.bean = bean;
    }

    private DataSourceTypeEnum type()
    {
        return DataSourceTypeEnum.getEnumFromDbName(bean.get(DataSourceEnum.SOURCE_TYPE_ENUM.db));
    }

    public boolean isSelected()
    {
        return type() != null;
    }

    public String getSelectedText()
    {
        // The enum is looked up twice here, once in isSelected and once for the label, because it
        // is never kept on the step.
        return isSelected() ? type().toString(ctx) : "";
    }

    public String getControl(String fieldName)
    {
        return dropDown(fieldName, TYPES, bean.get(DataSourceEnum.SOURCE_TYPE_ENUM.db));
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        error = null;
        // An unknown or absent posted value maps to null and gets the same message as a staging
        // area choice. Only a known, offered protocol reaches the bean.
        DataSourceTypeEnum type = DataSourceTypeEnum.getEnumFromDbName(value);
        if (type == null || type == DataSourceTypeEnum.STAGING_AREA_ENUM)
        {
            error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
            return false;
        }
        bean.set(DataSourceEnum.SOURCE_TYPE_ENUM.db, value);
        return true;
    }
}
