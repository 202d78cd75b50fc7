package common.web.webobjects.controls;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import common.context.AustinContext;
import common.util.StringUtils;

/**
 * A select field: a drop-down (style 1) or a list where several options can be picked (style 2).
 * Its options are label/value pairs; the selected values are read back from the request. With no
 * options it shows its empty message instead of an empty list.
 */
public class SelectInputCtrl extends InputCtrl
{
    public static final int STYLE_DROPDOWN = 1;
    public static final int STYLE_MULTIPLE = 2;

    /** The functions that select or clear all options of a list, written before each list. */
    private static final String LIST_JS = "<script language=\"JavaScript\">\n"
        + "function SelectInputCtrl_selectAllOptions(ctrl) { for (var i = 0; i < ctrl.options.length; i++) { ctrl.options[i].selected = true; } }\n"
        + "function SelectInputCtrl_clearAllOptions(ctrl) { for (var i = 0; i < ctrl.options.length; i++) { ctrl.options[i].selected = false; } }\n"
        + "</script>\n";

    protected String[] labels = new String[0];
    protected String[] values = new String[0];
    protected final Set<String> selected = new LinkedHashSet<String>();
    protected int style = STYLE_DROPDOWN;
    protected int size = 1;
    protected boolean sorted;
    protected String width;
    protected String emptyMsg;
    protected boolean displayNoOptionsMessage = true;
    protected boolean noneOptionIncluded;
    protected String selectStr;
    protected String extra = "";

    public SelectInputCtrl(AustinContext ctx, String name)
    {
        super(ctx, name, "");
    }

    /** Options whose labels are their values. */
    public SelectInputCtrl(AustinContext ctx, String name, String[] values)
    {
        this(ctx, name, values, values);
    }

    public SelectInputCtrl(AustinContext ctx, String name, String[] labels, String[] values)
    {
        super(ctx, name, "");
        setOptions(labels, values);
    }

    /** Options from lists of labels and values; multiple makes a list to pick several from. */
    public SelectInputCtrl(AustinContext ctx, String name, List labels, List values, boolean sorted, boolean multiple)
    {
        this(ctx, name, toStrings(labels), toStrings(values), sorted, multiple);
    }

    public SelectInputCtrl(AustinContext ctx, String name, String[] labels, String[] values, boolean sorted, boolean multiple)
    {
        super(ctx, name, "");
        setOptions(labels, values);
        this.sorted = sorted;
        if (multiple)
        {
            this.style = STYLE_MULTIPLE;
        }
    }

    private static String[] toStrings(List list)
    {
        String[] a = new String[(list == null) ? 0 : list.size()];
        for (int i = 0; i < a.length; i++)
        {
            Object o = list.get(i);
            a[i] = (o == null) ? "" : o.toString();
        }
        return a;
    }

    /** Replaces the options; a missing label shows the value. */
    public void setOptions(String[] labels, String[] values)
    {
        if (values == null)
        {
            values = (labels == null) ? new String[0] : labels;
        }
        String[] l = new String[values.length];
        for (int i = 0; i < values.length; i++)
        {
            l[i] = (labels != null && i < labels.length && labels[i] != null) ? labels[i] : values[i];
        }
        this.labels = l;
        this.values = values.clone();
    }

    public String[] getOptionValues()
    {
        return values.clone();
    }

    public boolean isEmpty()
    {
        return values.length == 0;
    }

    /** Selects these values (and only these). */
    public void init(String[] selectedValues)
    {
        selected.clear();
        for (int i = 0; selectedValues != null && i < selectedValues.length; i++)
        {
            if (selectedValues[i] != null)
            {
                selected.add(selectedValues[i]);
            }
        }
        value = selected.isEmpty() ? "" : selected.iterator().next();
    }

    public void setValue(String value)
    {
        init(new String[] {value});
    }

    public void populate(HttpServletRequest request)
    {
        String[] posted = request.getParameterValues(name);
        if (posted != null || style == STYLE_MULTIPLE)
        {
            init(posted);
        }
    }

    public void setStyle(int style)
    {
        this.style = style;
    }

    public void setSize(int size)
    {
        this.size = size;
    }

    public void setSorted(boolean sorted)
    {
        this.sorted = sorted;
    }

    public void setWidth(String width)
    {
        this.width = width;
    }

    /** The text shown instead of the list when there are no options. */
    public void setEmptyMsg(String emptyMsg)
    {
        this.emptyMsg = emptyMsg;
    }

    public void setDisplayNoOptionsMessage(boolean display)
    {
        this.displayNoOptionsMessage = display;
    }

    /** Adds a first, empty option for choosing nothing. */
    public void setNoneOptionIncluded(boolean included)
    {
        this.noneOptionIncluded = included;
    }

    /** Adds a first option with this text and an empty value (such as "All"). */
    public void setSelectStr(String selectStr)
    {
        this.selectStr = selectStr;
    }

    /** Attributes added to the select tag as they are. */
    public void setExtra(String extra)
    {
        this.extra = (extra == null) ? "" : extra;
    }

    /** Adds an attribute (such as an onchange handler) to the select tag. */
    public void setProperty(String attribute, String value)
    {
        extra = extra + (extra.length() > 0 ? " " : "") + attribute + "=\"" + StringUtils.escapeForHTML(value) + "\"";
    }

    /** The selected values. */
    public String[] getSelectedValues()
    {
        return selected.toArray(new String[0]);
    }

    /** The value of the first option written before the given options, when there is one. */
    protected String getFirstOptionValue()
    {
        return "";
    }

    /** The option indexes in the order they are shown. */
    protected Integer[] getOrder()
    {
        Integer[] order = new Integer[values.length];
        for (int i = 0; i < order.length; i++)
        {
            order[i] = Integer.valueOf(i);
        }
        if (sorted)
        {
            Arrays.sort(order, new Comparator<Integer>()
            {
                public int compare(Integer a, Integer b)
                {
                    return labels[a.intValue()].compareToIgnoreCase(labels[b.intValue()]);
                }
            });
        }
        return order;
    }

    public String toString()
    {
        if (values.length == 0 && displayNoOptionsMessage && emptyMsg != null && selectStr == null && !noneOptionIncluded)
        {
            return "<span class=form>" + StringUtils.escapeForHTML(emptyMsg) + "</span>";
        }
        StringBuffer sb = new StringBuffer((style == STYLE_MULTIPLE) ? LIST_JS : "").append("<select class=form name=\"").append(StringUtils.escapeForHTML(name)).append('"');
        if (style == STYLE_MULTIPLE)
        {
            sb.append(" multiple");
        }
        if (size > 1 || style == STYLE_MULTIPLE)
        {
            sb.append(" size=").append(Math.max(size, 2));
        }
        if (width != null)
        {
            sb.append(" style=\"width:").append(StringUtils.escapeForHTML(width.replace(" ", ""))).append('"');
        }
        sb.append(getEventAttributes());
        if (extra.length() > 0)
        {
            sb.append(' ').append(extra);
        }
        sb.append(">\n");
        if (selectStr != null)
        {
            appendOption(sb, getFirstOptionValue(), selectStr);
        }
        else if (noneOptionIncluded)
        {
            appendOption(sb, getFirstOptionValue(), "");
        }
        for (Integer i : getOrder())
        {
            appendOption(sb, values[i.intValue()], labels[i.intValue()]);
        }
        return sb.append("</select>").toString();
    }

    private void appendOption(StringBuffer sb, String v, String l)
    {
        sb.append("<option value=\"").append(StringUtils.escapeForHTML(v)).append('"')
            .append(selected.contains(v) ? " selected" : "").append('>')
            .append(StringUtils.escapeForHTML(l)).append("</option>\n");
    }

    /** The selected values as hidden inputs. */
    public String getHidden()
    {
        StringBuffer sb = new StringBuffer();
        for (String v : selected)
        {
            sb.append("<input type=hidden name=\"").append(StringUtils.escapeForHTML(name)).append("\" value=\"")
                .append(StringUtils.escapeForHTML(v)).append("\">");
        }
        return sb.toString();
    }
}
