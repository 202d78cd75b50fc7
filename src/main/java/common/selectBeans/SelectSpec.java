package common.selectBeans;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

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
    /** The end of the names of the specs not offered; set, the specs of every type a map reads are offered. */
    private String filter;
    private boolean lkpIncluded;
    /**
     * Made without a type: a page may widen the offered types (setFilter, setLkpIncluded) only
     * after the step took its value, so the value may be a spec of any type a map reads.
     */
    private final boolean anyType;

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
        this.anyType = (type == null);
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
        if (filter != null || lkpIncluded)
        {
            return filteredSpecs(filter != null, lkpIncluded, filter);
        }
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

    /**
     * Offers the specs of every type that a map reads (file, primary and market specs) except
     * those whose names end with the text (the specs a feed generated), as the source of a spec map
     * chooses them.
     */
    public void setFilter(String suffix)
    {
        filter = suffix;
    }

    /** Offers the lookup and the market (destination) specs too, beside the primary ones: the destinations of a map. */
    public void setLkpIncluded()
    {
        lkpIncluded = true;
    }

    /**
     * The specs of the step's type, with those of every type a map reads and the lookup specs where
     * asked, by name, without those whose names end with the suffix (where one is given).
     */
    private String[][] filteredSpecs(boolean mapTypes, boolean lkp, String suffix)
    {
        List<SpecTypeEnum> types = new ArrayList<SpecTypeEnum>();
        types.add(type);
        if (mapTypes)
        {
            types.add(SpecTypeEnum.FILE_SPEC_ENUM);
            types.add(SpecTypeEnum.MKT_SPEC_ENUM);
        }
        if (lkp)
        {
            types.add(SpecTypeEnum.LKP_SPEC_ENUM);
            types.add(SpecTypeEnum.MKT_SPEC_ENUM);
        }
        TreeMap<String, String[]> byName = new TreeMap<String, String[]>();
        try
        {
            for (SpecTypeEnum t : types)
            {
                String[][] rows = QueryExec.getSpecsByCompanyAndType(ctx, ctx.getCompanyId(), -2, SpecAttributeEnum.TYPE_ENUM.db, t.db);
                for (String[] row : (rows == null) ? new String[0][] : rows)
                {
                    if (suffix == null || !row[1].endsWith(suffix))
                    {
                        byName.put(row[1].toUpperCase() + "\u0000" + row[0], row);
                    }
                }
            }
        }
        catch (AustinException e)
        {
            throw new IllegalStateException(e);
        }
        return byName.values().toArray(new String[0][]);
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
        for (String[] row : anyType ? filteredSpecs(true, true, null) : specs())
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
