/*
 * Offers the lookup table specs returned by QueryExec for the company and stores the chosen spec
 * id in a LookupTableBean. getSelectedText, getControl and processRequest each call specs() afresh
 * and read each row as id in column 0 and name in column 1. A failed query yields an empty list,
 * which leaves the drop-down empty and makes every post fail with the value-required message.
 */
package common.selectBeans;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.LookupTableBean;
import common.context.AustinContext;
import common.db.QueryExec;
import common.enum_.gen.SpecAttributeEnum;
import common.enum_.gen.SpecTypeEnum;
import common.error.AustinException;

/** The step that chooses the spec (of type LKP_SPEC, of the company or the system) of a new lookup table into a LookupTableBean. */
public class SelectLookupTableSpec extends ISelectBeanAdapter
{
    private final LookupTableBean bean;

    public SelectLookupTableSpec(AustinContext ctx, LookupTableBean bean, String title)
    {
        super(ctx, title);
        this.bean = bean;
    }

    /** The lookup table specs, rows [id, name, company id], by name. */
    private String[][] specs()
    {
        try
        {
            // Specs are filtered by the type attribute's database name paired with the LKP_SPEC
            // type value.
            return QueryExec.getSpecsByCompanyAndType(ctx, ctx.getCompanyId(), -2, SpecAttributeEnum.TYPE_ENUM.db,
                SpecTypeEnum.LKP_SPEC_ENUM.db);
        }
        catch (AustinException e)
        {
            // The AustinException is swallowed, so callers cannot tell a failed query from a
            // company with no lookup specs.
            return new String[0][];
        }
    }

    public boolean isSelected()
    {
        return bean.getLkpSpec() != null;
    }

    public String getSelectedText()
    {
        for (String[] row : specs())
        {
            // Rows are matched by their id string; an id missing from the current result gives an
            // empty label.
            if (row[0].equals(bean.getLkpSpec()))
            {
                return row[1];
            }
        }
        return "";
    }

    public String getControl(String fieldName)
    {
        String[][] specs = specs();
        String[] values = new String[specs.length];
        String[] labels = new String[specs.length];
        for (int i = 0; i < specs.length; i++)
        {
            // Column 0 becomes the option value and column 1 its label.
            values[i] = specs[i][0];
            labels[i] = specs[i][1];
        }
        return dropDown(fieldName, values, labels, bean.getLkpSpec());
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        error = null;
        for (String[] row : specs())
        {
            // Only an id present in the current query result is stored; a null post never matches.
            if (row[0].equals(value))
            {
                bean.setLkpSpec(value);
                return true;
            }
        }
        error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
        return false;
    }
}
