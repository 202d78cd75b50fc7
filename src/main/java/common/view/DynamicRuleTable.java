package common.view;

import javax.servlet.http.HttpServletRequest;

import common.context.AustinContext;
import common.enum_.gen.DynamicRuleTypeEnum;
import common.util.ButtonList;
import common.util.StringUtils;
import common.web.webobjects.Form;
import common.web.webobjects.controls.EditorPaneCtrl;

/**
 * The editor of a rule (a selection, validation, value or expression rule): a pane holding the
 * rule's script, and fields that insert a reference to an attribute of the source (a catalog) or
 * of the destination (a spec) into the rule, written with the reference pattern given for each
 * side, where #s stands for the attribute's path. A side without a pattern gets no field.
 */
public class DynamicRuleTable
{
    /**
     * The editor's HTML. The pane is named name and joins the form; its text is the posted one
     * when there is one, else the rule. A view-only editor shows the rule to read. desc, where
     * given, is written above the pane; the buttons, where given, below the fields of an editor.
     */
    public static String getHTML(AustinContext ctx, Form form, HttpServletRequest request, String name, int rows,
        Object source, String sourcePattern, Object destination, String destinationPattern, DynamicRuleTypeEnum type,
        String rule, String attribName, String desc, boolean viewOnly, ButtonList buttons)
    {
        String text = StringUtils.checkString((request == null) ? null : request.getParameter(name), StringUtils.checkString(rule, ""));
        StringBuffer sb = new StringBuffer("<table border=0 cellspacing=0 cellpadding=2 width='100%'>");
        if (type != null)
        {
            sb.append("<tr><td><b>").append(StringUtils.escapeForHTML(type.toString(ctx))).append("</b>")
                .append(StringUtils.isEmpty(attribName) ? "" : " - " + StringUtils.escapeForHTML(attribName)).append("</td></tr>");
        }
        if (!StringUtils.isEmpty(desc))
        {
            sb.append("<tr><td>").append(StringUtils.escapeForHTML(desc)).append("</td></tr>");
        }
        if (viewOnly)
        {
            return sb.append("<tr><td><pre>").append(StringUtils.escapeForHTML(text)).append("</pre></td></tr></table>").toString();
        }
        EditorPaneCtrl pane = new EditorPaneCtrl(ctx, name, text);
        pane.setRows(rows);
        if (form != null)
        {
            form.addCtrl(pane);
        }
        sb.append("<tr><td>").append(pane.toString()).append("</td></tr>");
        appendInsert(sb, pane, name + "_src_attr", sourcePattern);
        appendInsert(sb, pane, name + "_dst_attr", destinationPattern);
        if (buttons != null)
        {
            sb.append("<tr><td>").append(buttons.display()).append("</td></tr>");
        }
        return sb.append("</table>").toString();
    }

    /** A field for an attribute path and a button that inserts its reference at the end of the rule. */
    private static void appendInsert(StringBuffer sb, EditorPaneCtrl pane, String field, String pattern)
    {
        if (StringUtils.isEmpty(pattern))
        {
            return;
        }
        String p = StringUtils.unescapeEntities(pattern);
        String[] parts = p.split("#s", -1);
        String js = pane.getJSHandle() + ".value += '" + StringUtils.escapeForJS(parts[0]) + "' + document.getElementsByName('"
            + field + "')[0].value + '" + StringUtils.escapeForJS(parts.length > 1 ? parts[1] : "") + "'; return false;";
        sb.append("<tr><td nowrap>").append("<input type=text class=form size=40 name=\"").append(field).append("\"> <input type=button class=form value=\"")
            .append(StringUtils.escapeForHTML(p.replace("#s", "..."))).append("\" onClick=\"").append(StringUtils.escapeForHTML(js))
            .append("\"></td></tr>");
    }
}
