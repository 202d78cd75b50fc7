package common.selectBeans;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.DataSourceBean;
import common.context.AustinContext;
import common.enum_.gen.DataSourceEnum;
import common.enum_.gen.DataSourceTypeEnum;
import common.locale.ResourceList;

/**
 * The step that takes the details of a data source's protocol into its DataSourceBean: the path of
 * the document of a document store source, the address (ftp:// or http://) of a pulling source. An
 * upload (push) source needs none.
 */
public class SelectDataSourceDetails extends ISelectBeanAdapter
{
    private final DataSourceBean bean;

    public SelectDataSourceDetails(AustinContext ctx, DataSourceBean bean)
    {
        super(ctx, ctx.getMessage(ResourceList.DATASOURCE_INFO_PROVIDE_THE_DETAILS).toString());
        this.bean = bean;
    }

    /** The detail the source's type needs, or null. */
    private String detail()
    {
        DataSourceTypeEnum type = DataSourceTypeEnum.getEnumFromDbName(bean.get(DataSourceEnum.SOURCE_TYPE_ENUM.db));
        if (type == DataSourceTypeEnum.DOC_STORE_ENUM)
        {
            return DataSourceBean.DOC_PATH;
        }
        if (type == DataSourceTypeEnum.PULL_FTP_ENUM)
        {
            return DataSourceBean.URL;
        }
        return null;
    }

    public boolean isSelected()
    {
        return detail() == null || bean.get(detail()) != null;
    }

    public String getSelectedText()
    {
        return (detail() == null) ? "-" : bean.get(detail());
    }

    public String getControl(String fieldName)
    {
        if (detail() == null)
        {
            return "-<input type=hidden name='" + fieldName + "' value='-'>";
        }
        String label = DataSourceBean.URL.equals(detail()) ? ctx.getMessage(ResourceList.DISTRIBUTION_INFO_URL).toString()
            : ctx.getMessage(ResourceList.FILE_INFO_FILE).toString();
        return label + " " + textField(fieldName, bean.get(detail()));
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        error = null;
        if (detail() == null)
        {
            return true;
        }
        String value = posted(request, fieldName);
        if (value == null)
        {
            error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
            return false;
        }
        bean.set(detail(), value);
        return true;
    }
}
