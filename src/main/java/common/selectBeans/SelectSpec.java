package common.selectBeans;

import javax.servlet.http.HttpServletRequest;

import com.ibm.ccd.element.interfaces.ISpec;

import common.austinBeans.SpecBean;
import common.context.AustinContext;
import common.db.QueryExec;
import common.enum_.gen.SpecAttributeEnum;
import common.enum_.gen.SpecTypeEnum;
import common.error.AustinException;

/**
 * The step that chooses a spec into a SpecBean, among the current specs of the company (and of the
 * system company) of the spec type; without a type, among the primary specs.
 */
public class SelectSpec extends ISelectBeanAdapter
{
    private final SpecBean bean;
    private final SpecTypeEnum type;

    public SelectSpec(AustinContext ctx, SpecBean bean, String title)
    {
        this(ctx, bean, null, null, title);
    }

    /** The name tells the step's beans apart on pages that choose several specs; the title labels it. */
    public SelectSpec(AustinContext ctx, SpecBean bean, String name, SpecTypeEnum type, String title)
    {
        super(ctx, title);
        this.bean = bean;
        this.type = (type == null) ? SpecTypeEnum.PRIMARY_SPEC_ENUM : type;
    }

    public boolean isSelected()
    {
        return bean.getBean() != null;
    }

    public String getSelectedText()
    {
        return isSelected() ? bean.getBean().getName() : "";
    }

    private String[][] specs()
    {
        try
        {
            String[][] rows = QueryExec.getSpecsByCompanyAndType(ctx, ctx.getCompanyId(), -2, SpecAttributeEnum.TYPE_ENUM.db, type.db);
            return (rows == null) ? new String[0][] : rows;
        }
        catch (AustinException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public String getControl(String fieldName)
    {
        String[][] rows = specs();
        String[] values = new String[rows.length];
        String[] labels = new String[rows.length];
        for (int i = 0; i < rows.length; i++)
        {
            values[i] = rows[i][0];
            labels[i] = rows[i][1];
        }
        return dropDown(fieldName, values, labels, isSelected() ? Integer.toString(bean.getSpecId()) : null);
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        error = null;
        for (String[] row : specs())
        {
            if (row[0].equals(value))
            {
                try
                {
                    ISpec spec = ctx.getCatalogMgr().getSpecById(Integer.parseInt(value));
                    bean.setBean(spec);
                    return spec != null;
                }
                catch (AustinException e)
                {
                    throw new IllegalStateException(e);
                }
            }
        }
        error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
        return false;
    }
}
