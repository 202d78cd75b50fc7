package common.web.webobjects.controls;

import java.util.LinkedHashMap;
import java.util.Map;

import common.context.AustinContext;
import common.util.StringUtils;

/**
 * A select field whose options the browser replaces: each key has its set of options, and the
 * JavaScript function named by getStaticPopulateJsName puts the set of a key into the field
 * (another field's change handler calls it with its value).
 */
public class DynamicSelectInputCtrl extends SelectInputCtrl
{
    private final Map<String, String[][]> sets = new LinkedHashMap<String, String[][]>();

    public DynamicSelectInputCtrl(AustinContext ctx, String name)
    {
        super(ctx, name);
    }

    /** Keeps the options (labels and values) shown for a key. */
    public void staticPopulate(String key, String[] labels, String[] values)
    {
        sets.put(key, new String[][] {(labels == null) ? new String[0] : labels, (values == null) ? labels : values});
    }

    /** A drop-down (true) or a list (false). */
    public void setDropDown(boolean dropDown)
    {
        setStyle(dropDown ? STYLE_DROPDOWN : STYLE_MULTIPLE);
    }

    public String getStaticPopulateJsName()
    {
        return name + "_static_populate";
    }

    private static String jsArray(String[] a)
    {
        StringBuffer sb = new StringBuffer("[");
        for (int i = 0; a != null && i < a.length; i++)
        {
            sb.append(i == 0 ? "'" : ", '").append(StringUtils.escapeForJS(a[i])).append('\'');
        }
        return sb.append(']').toString();
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer("<script language=\"JavaScript\">\nfunction ").append(getStaticPopulateJsName())
            .append("(key)\n{\n    var sets = {};\n");
        for (Map.Entry<String, String[][]> e : sets.entrySet())
        {
            sb.append("    sets['").append(StringUtils.escapeForJS(e.getKey())).append("'] = [")
                .append(jsArray(e.getValue()[0])).append(", ").append(jsArray(e.getValue()[1])).append("];\n");
        }
        sb.append("    var ctrl = ").append(getJSHandle()).append(";\n")
            .append("    var set = sets[key];\n")
            .append("    ctrl.options.length = 0;\n")
            .append("    if (set == null) { return; }\n")
            .append("    for (var i = 0; i < set[0].length; i++) { ctrl.options[ctrl.options.length] = new Option(set[0][i], set[1][i]); }\n")
            .append("}\n</script>\n");
        return sb.append(super.toString()).toString();
    }
}
