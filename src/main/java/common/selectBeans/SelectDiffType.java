/*
 * Renders checkboxes for the four difference kinds, plus an optional "all" box, and folds the
 * checked values into the bean's comma-joined id string and comma-separated display names. When
 * all is chosen, both fields hold the localized "all" label instead of ids. getControl recognizes
 * that label to tick every box, and isSelected only checks that some id string has been stored.
 */
package common.selectBeans;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.DiffTypeBean;
import common.context.AustinContext;
import common.enum_.gen.DiffTypeEnum;
import common.util.StringUtils;

/**
 * A step choosing the kinds of differences (added, deleted, modified, unchanged) into a
 * DiffTypeBean, as checkboxes; with "all" allowed, a box for every kind at once (and choosing every
 * kind one by one counts as all).
 */
public class SelectDiffType extends ISelectBeanAdapter
{
    private static final DiffTypeEnum[] KINDS = {DiffTypeEnum.ADDED_ENUM, DiffTypeEnum.DELETED_ENUM,
        DiffTypeEnum.MODIFIED_ENUM, DiffTypeEnum.UNCHANGED_ENUM};

    private final DiffTypeBean bean;
    private final boolean allowAll;

    public SelectDiffType(AustinContext ctx, DiffTypeBean bean, boolean allowAll)
    {
        super(ctx, null);
        this.title = msg("SELECTBEANS_INFO_DIFFERENCE_TYPE", null);
        this.bean = bean;
        this.allowAll = allowAll;
    }

    public boolean isSelected()
    {
        return bean.diff_type_ids != null;
    }

    public String getSelectedText()
    {
        return bean.diff_type_names;
    }

    public String getControl(String fieldName)
    {
        String chosen = (bean.diff_type_ids == null) ? "" : bean.diff_type_ids;
        // Compares with the localized label because that, not the ALL_ENUM db value, is what
        // processRequest stores when all is chosen.
        boolean all = chosen.equals(DiffTypeEnum.ALL_ENUM.toString(ctx));
        StringBuffer sb = new StringBuffer();
        String name = StringUtils.escapeForHTML(fieldName);
        if (allowAll)
        {
            sb.append("<input type=checkbox name='").append(name).append("' value='").append(DiffTypeEnum.ALL_ENUM.db).append("'")
                .append(all ? " checked" : "").append("> ").append(StringUtils.escapeForHTML(DiffTypeEnum.ALL_ENUM.toString(ctx)))
                .append("<br>");
        }
        for (int i = 0; i < KINDS.length; i++)
        {
            // Wrapping both sides in commas matches whole ids only. For example, with chosen
            // "a,ab" and an id "b", the search for ",b," in ",a,ab," fails, so a partial match
            // never ticks a box.
            boolean checked = all || ("," + chosen + ",").indexOf("," + KINDS[i].db + ",") >= 0;
            sb.append("<input type=checkbox name='").append(name).append("' value='").append(KINDS[i].db).append("'")
                .append(checked ? " checked" : "").append("> ").append(StringUtils.escapeForHTML(KINDS[i].toString(ctx)))
                .append("<br>");
        }
        return sb.toString();
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String[] values = request.getParameterValues(fieldName);
        StringBuffer ids = new StringBuffer();
        StringBuffer names = new StringBuffer();
        int count = 0;
        boolean all = false;
        // This first pass only notes whether the all box came in, and it is ignored when allowAll
        // is false.
        for (int i = 0; values != null && i < values.length; i++)
        {
            if (allowAll && DiffTypeEnum.ALL_ENUM.db.equals(values[i]))
            {
                all = true;
            }
        }
        // Looping over KINDS rather than over the posted values keeps the ids in the fixed KINDS
        // order and drops unknown values. The break stops a kind that was posted twice from being
        // added twice.
        for (int i = 0; i < KINDS.length; i++)
        {
            for (int j = 0; values != null && j < values.length; j++)
            {
                if (KINDS[i].db.equals(values[j]))
                {
                    ids.append(count == 0 ? "" : ",").append(KINDS[i].db);
                    names.append(count == 0 ? "" : ", ").append(KINDS[i].toString(ctx));
                    count++;
                    break;
                }
            }
        }
        // With allowAll set, ticking all four kinds one by one is stored the same as ticking the
        // all box. Without allowAll, four kinds stay a list of four ids.
        if (allowAll && (all || count == KINDS.length))
        {
            bean.diff_type_ids = DiffTypeEnum.ALL_ENUM.toString(ctx);
            bean.diff_type_names = DiffTypeEnum.ALL_ENUM.toString(ctx);
            error = null;
            return true;
        }
        // This is also reached when only the all value came in but allowAll is false, since that
        // value matches none of the kinds.
        if (count == 0)
        {
            error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
            return false;
        }
        bean.diff_type_ids = ids.toString();
        bean.diff_type_names = names.toString();
        error = null;
        return true;
    }
}
