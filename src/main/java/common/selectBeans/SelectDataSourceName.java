/*
 * Holds one step of a data source wizard that reads a posted name into the shared DataSourceBean
 * under the source name column key. isSelected and getSelectedText read that same key, so the step
 * counts as done once processRequest has stored a value. A missing post leaves the bean's earlier
 * name as it was and sets the error message instead.
 */
package common.selectBeans;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.DataSourceBean;
import common.context.AustinContext;
import common.enum_.gen.DataSourceEnum;

/** The step that takes the name of a data source into its DataSourceBean; a name is required. */
public class SelectDataSourceName extends ISelectBeanAdapter
{
    private final DataSourceBean bean;

    public SelectDataSourceName(AustinContext ctx, DataSourceBean bean, String title)
    {
        super(ctx, title);
        this.bean = bean;
    }

    public boolean isSelected()
    {
        return bean.get(DataSourceEnum.SOURCE_NAME_ENUM.db) != null;
    }

    public String getSelectedText()
    {
        return bean.get(DataSourceEnum.SOURCE_NAME_ENUM.db);
    }

    public String getControl(String fieldName)
    {
        return textField(fieldName, bean.get(DataSourceEnum.SOURCE_NAME_ENUM.db));
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        // A null from posted counts as nothing entered, so the bean keeps whatever name it already
        // held.
        String value = posted(request, fieldName);
        error = null;
        if (value == null)
        {
            error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
            return false;
        }
        bean.set(DataSourceEnum.SOURCE_NAME_ENUM.db, value);
        return true;
    }
}
