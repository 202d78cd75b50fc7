/*
 * Offers three lookup table types as a drop-down and stores the chosen value in the
 * LookupTableBean's lkpType. values() and labels() build parallel arrays in the same order: plain
 * LOOKUP_TABLE, then the string range and number range database names from CatalogAttributeEnum.
 * Index i of one therefore matches index i of the other in getSelectedText and getControl. Both
 * arrays are rebuilt on every call.
 */
package common.selectBeans;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.LookupTableBean;
import common.context.AustinContext;
import common.enum_.gen.CatalogAttributeEnum;
import common.locale.ResourceList;

/** The step that chooses the type of a new lookup table into a LookupTableBean: a plain table or a string or number range table. */
public class SelectLookupTableType extends ISelectBeanAdapter
{
    /** The type of a plain lookup table. */
    public static final String PLAIN = "LOOKUP_TABLE";

    private final LookupTableBean bean;

    public SelectLookupTableType(AustinContext ctx, LookupTableBean bean)
    {
        super(ctx, ctx.getMessage(ResourceList.GENERAL_INFO_TYPE).toString());
        this.bean = bean;
    }

    private String[] values()
    {
        // The order here must match labels(), since the two arrays are paired by index.
        return new String[] {PLAIN, CatalogAttributeEnum.LOOKUP_STRING_RANGE_ENUM.db, CatalogAttributeEnum.LOOKUP_NUMBER_RANGE_ENUM.db};
    }

    private String[] labels()
    {
        return new String[] {ctx.getMessage(ResourceList.LOOKUP_INFO_LOOKUP_TABLE).toString(),
            CatalogAttributeEnum.LOOKUP_STRING_RANGE_ENUM.toString(ctx), CatalogAttributeEnum.LOOKUP_NUMBER_RANGE_ENUM.toString(ctx)};
    }

    public boolean isSelected()
    {
        return bean.getLkpType() != null;
    }

    public String getSelectedText()
    {
        String[] values = values();
        for (int i = 0; i < values.length; i++)
        {
            // A stored number range name matches at index 2 and yields the third label; a value
            // not in the list yields "".
            if (values[i].equals(bean.getLkpType()))
            {
                return labels()[i];
            }
        }
        return "";
    }

    public String getControl(String fieldName)
    {
        return dropDown(fieldName, values(), labels(), bean.getLkpType());
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        error = null;
        // Null is checked first; otherwise the value must be one of the three entries from
        // values().
        if (value == null || !Arrays.asList(values()).contains(value))
        {
            error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
            return false;
        }
        bean.setLkpType(value);
        return true;
    }
}
