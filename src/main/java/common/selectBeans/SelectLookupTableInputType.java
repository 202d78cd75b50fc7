package common.selectBeans;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.LookupTableBean;
import common.context.AustinContext;
import common.locale.ResourceList;

/**
 * The step that chooses how the rows of a new lookup table come in (typed in, or imported from a
 * file) into a LookupTableBean; a page may also take the value posted as
 * sel_lookup_table_input_type_value (doSelect).
 */
public class SelectLookupTableInputType extends ISelectBeanAdapter
{
    public static final String MANUAL = "MANUAL";
    public static final String IMPORT = "IMPORT";
    /** The field a page posts the input type in. */
    public static final String FIELD = "sel_lookup_table_input_type_value";

    private final LookupTableBean bean;

    public SelectLookupTableInputType(AustinContext ctx, LookupTableBean bean)
    {
        super(ctx, ctx.getMessage(ResourceList.LOOKUP_INFO_LOOKUP_TABLE).toString());
        this.bean = bean;
    }

    public boolean isSelected()
    {
        return bean.getInputType() != null;
    }

    public String getSelectedText()
    {
        return IMPORT.equals(bean.getInputType()) ? ctx.getMessage(ResourceList.LOOKUP_INFO_IMPORT_LOOKUP_TABLE).toString()
            : MANUAL.equals(bean.getInputType()) ? ctx.getMessage(ResourceList.LOOKUP_INFO_CREATE_LOOKUP_TABLE).toString() : "";
    }

    public String getControl(String fieldName)
    {
        return dropDown(fieldName, new String[] {MANUAL, IMPORT}, new String[] {
            ctx.getMessage(ResourceList.LOOKUP_INFO_CREATE_LOOKUP_TABLE).toString(),
            ctx.getMessage(ResourceList.LOOKUP_INFO_IMPORT_LOOKUP_TABLE).toString()}, bean.getInputType());
    }

    /** Takes the input type posted as sel_lookup_table_input_type_value. */
    public boolean doSelect(HttpServletRequest request)
    {
        return processRequest(request, FIELD);
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        error = null;
        if (!MANUAL.equals(value) && !IMPORT.equals(value))
        {
            error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
            return false;
        }
        bean.setInputType(value);
        return true;
    }
}
