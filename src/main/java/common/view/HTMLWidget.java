package common.view;

import java.util.ArrayList;
import java.util.List;

import common.context.AustinContext;
import common.enum_.gen.BasicTypeEnum;
import common.enum_.gen.DirectoriesEnum;
import common.enum_.gen.SearchPredicateEnum;
import common.util.StringUtils;
import common.web.webobjects.controls.SelectInputCtrl;

/** Widgets for attribute values: the comparisons a search offers for a type, and a value shown to read. */
public class HTMLWidget
{
    /**
     * A drop-down of the comparisons a search can make on values of the type, by their texts (the
     * search reads the chosen one back by its text). Text values offer equality and the contains,
     * starts and ends comparisons, and withPattern adds the pattern (like) comparison; other
     * values offer equality and order.
     */
    public static SelectInputCtrl getPredicateWidgetForType(AustinContext ctx, BasicTypeEnum type, String name, String value,
        boolean withPattern)
    {
        List<SearchPredicateEnum> preds = new ArrayList<SearchPredicateEnum>();
        preds.add(SearchPredicateEnum.EQUALS_ENUM);
        preds.add(SearchPredicateEnum.NOT_EQUALS_ENUM);
        if (type == BasicTypeEnum.STRING_ENUM || type == BasicTypeEnum.STRING_ENUMERATION_ENUM)
        {
            preds.add(SearchPredicateEnum.CONTAINS_ENUM);
            preds.add(SearchPredicateEnum.STARTS_WITH_ENUM);
            preds.add(SearchPredicateEnum.ENDS_WITH_ENUM);
            if (withPattern)
            {
                preds.add(SearchPredicateEnum.LIKE_ENUM);
            }
        }
        else
        {
            preds.add(SearchPredicateEnum.LESS_THAN_ENUM);
            preds.add(SearchPredicateEnum.LESS_OR_EQUAL_ENUM);
            preds.add(SearchPredicateEnum.GREATER_THAN_ENUM);
            preds.add(SearchPredicateEnum.GREATER_OR_EQUAL_ENUM);
        }
        String[] texts = new String[preds.size()];
        for (int i = 0; i < texts.length; i++)
        {
            texts[i] = preds.get(i).toString(ctx);
        }
        SelectInputCtrl ctrl = new SelectInputCtrl(ctx, name, texts, texts);
        ctrl.setValue(value);
        return ctrl;
    }

    /**
     * An attribute value to read: a number with its precision in the user's format, other values
     * as text; style, where given, is put on the value.
     */
    public static String getViewWidget(AustinContext ctx, BasicTypeEnum type, String value, String style, DirectoriesEnum dir,
        int precision)
    {
        String shown = StringUtils.checkString(value, "");
        if (type == BasicTypeEnum.NUMBER_ENUM || type == BasicTypeEnum.INTEGER_ENUM)
        {
            try
            {
                shown = ctx.getLocaleContext().getFormatedValue(Double.parseDouble(shown.trim()),
                    (type == BasicTypeEnum.INTEGER_ENUM) ? 0 : precision);
            }
            catch (NumberFormatException e)
            {
                // a value that is not a number is shown as it is
            }
        }
        String html = StringUtils.escapeForHTML(shown);
        return StringUtils.isEmpty(style) ? html : "<span style=\"" + StringUtils.escapeForHTML(style) + "\">" + html + "</span>";
    }
}
