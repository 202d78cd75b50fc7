/*
 * Lists the company's data sources by id, labelled with each name and its localized type.
 * processRequest hands the posted id to the bean's getById, which loads the source into the bean.
 * getSelectedText then reads the name and type back from the bean by DataSourceEnum keys, and
 * sourceId -1 means nothing is chosen.
 */
package common.selectBeans;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.DataSourceBean;
import common.context.AustinContext;
import common.enum_.gen.DataSourceEnum;
import common.enum_.gen.DataSourceTypeEnum;
import common.error.AustinException;
import common.gendb.GenCtgDsoDataSource;
import common.gendb.GenCtgDsoDataSourceTable;
import common.locale.ResourceList;
import common.util.StringUtils;

/** The step that chooses one of the company's data sources for a new feed, read into a DataSourceBean. */
public class SelectDataSource extends ISelectBeanAdapter
{
    private final DataSourceBean bean;

    public SelectDataSource(AustinContext ctx, DataSourceBean bean)
    {
        super(ctx, ctx.getMessage(ResourceList.DATASOURCE_INFO_DATA_SOURCE).toString());
        this.bean = bean;
    }

    public boolean isSelected()
    {
        return bean.sourceId != -1;
    }

    /** The data source's name and its type. */
    public String getSelectedText()
    {
        if (!isSelected())
        {
            return "";
        }
        // The stored type name is mapped to DataSourceTypeEnum; an unknown type leaves only the
        // name, so a known type gives text such as "name (type label)".
        DataSourceTypeEnum type = DataSourceTypeEnum.getEnumFromDbName(bean.get(DataSourceEnum.SOURCE_TYPE_ENUM.db));
        return StringUtils.checkString(bean.get(DataSourceEnum.SOURCE_NAME_ENUM.db), "")
            + ((type == null) ? "" : " (" + type.toString(ctx) + ")");
    }

    public String getControl(String fieldName)
    {
        GenCtgDsoDataSource[] rows;
        try
        {
            rows = GenCtgDsoDataSourceTable.getDataSourcesList(ctx, ctx.getCompanyId());
        }
        catch (AustinException e)
        {
            // A failed read of the list yields an empty drop-down and sets no error.
            rows = new GenCtgDsoDataSource[0];
        }
        String[] values = new String[rows.length];
        String[] labels = new String[rows.length];
        for (int i = 0; i < rows.length; i++)
        {
            values[i] = String.valueOf(rows[i].getId());
            DataSourceTypeEnum type = DataSourceTypeEnum.getEnumFromDbName(rows[i].getProtocolId());
            // The row's protocol id is read as a type database name; with no matching type, the
            // label is just the name.
            labels[i] = rows[i].getName() + ((type == null) ? "" : " (" + type.toString(ctx) + ")");
        }
        return dropDown(fieldName, values, labels, String.valueOf(bean.sourceId));
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        // The posted text is converted to an int, with -1 passed as the fallback, before the
        // lookup.
        int id = StringUtils.checkInt(posted(request, fieldName), -1);
        error = null;
        try
        {
            bean.getById(id);
            return true;
        }
        catch (AustinException e)
        {
            // Any failure of the lookup is reported as a missing value, not with the exception's
            // own message.
            error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
            return false;
        }
    }
}
