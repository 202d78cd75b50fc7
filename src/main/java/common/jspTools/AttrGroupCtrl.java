package common.jspTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import com.ibm.ccd.element.common.AttrGroup;
import com.ibm.ccd.element.common.AttrGroupHolder;

import common.context.AustinContext;
import common.error.AustinException;
import common.util.IdName;
import common.util.StringUtils;
import common.web.webobjects.controls.SelectInputCtrl;

/**
 * The controls that choose attribute collections (IdName lists from AttrGroup): a drop-down, and
 * the pair of lists (available, chosen) whose chosen options the pages' scripts read, their values
 * the collection ids, a view-only collection's text ending in " (V)".
 */
public class AttrGroupCtrl
{
    /** The mark of a view-only collection in the chosen list. */
    public static final String VIEW_ONLY_MARK = " (V)";

    /**
     * A drop-down of the collections under the name, their ids as values; where allowed is given
     * only the collections among it are offered, with the none option where noneIncluded.
     */
    public static SelectInputCtrl getAttrGroupDropDownCtrl(AustinContext ctx, String name, Collection groups, Collection allowed,
        String style, boolean noneIncluded)
    {
        ArrayList labels = new ArrayList();
        ArrayList values = new ArrayList();
        for (Iterator it = (groups == null) ? new ArrayList().iterator() : groups.iterator(); it.hasNext();)
        {
            IdName group = (IdName) it.next();
            if (allowed == null || allowed.contains(group))
            {
                labels.add(group.getName());
                values.add(Integer.toString(group.getId()));
            }
        }
        SelectInputCtrl ctrl = new SelectInputCtrl(ctx, name, (String[]) labels.toArray(new String[labels.size()]),
            (String[]) values.toArray(new String[values.size()]));
        ctrl.setNoneOptionIncluded(noneIncluded);
        return ctrl;
    }

    /**
     * The map (collection id text to AttrGroupHolder) of the comma separated ids and their
     * permissions (E or V, one per id; missing ones editable).
     */
    public static HashMap buildAttrGroupHolderHashMap(String attribs, String permissions)
    {
        HashMap map = new HashMap();
        StringTokenizer ids = new StringTokenizer(StringUtils.checkString(attribs, ""), ",");
        StringTokenizer perms = new StringTokenizer(StringUtils.checkString(permissions, ""), ",");
        while (ids.hasMoreTokens())
        {
            int id = StringUtils.checkInt(ids.nextToken().trim(), -1);
            String perm = perms.hasMoreTokens() ? perms.nextToken().trim() : AttrGroupHolder.EDITABLE;
            if (id != -1)
            {
                map.put(Integer.toString(id), new AttrGroupHolder(id, perm));
            }
        }
        return map;
    }

    /** The company's collections of the map (id text to AttrGroupHolder) as IdName by name, a view-only one marked " (V)". */
    public static List buildSelecteAttrGroupsSet(AustinContext ctx, Map holders) throws AustinException
    {
        List selected = new ArrayList();
        if (holders == null)
        {
            return selected;
        }
        for (Iterator it = holders.values().iterator(); it.hasNext();)
        {
            AttrGroupHolder holder = (AttrGroupHolder) it.next();
            AttrGroup group = AttrGroup.getById(ctx, holder.getAttrGroupId());
            if (group != null)
            {
                selected.add(new IdName(group.getId(), group.getName() + (holder.isEditable() ? "" : VIEW_ONLY_MARK)));
            }
        }
        selected.sort((a, b) -> ((IdName) a).getName().compareToIgnoreCase(((IdName) b).getName()));
        return selected;
    }

    /**
     * The pair of lists in the form: the collections of all not chosen (availableName) and the
     * chosen ones (chosenName), with the buttons that move the picked options across; with
     * permissions, a button that switches the picked chosen ones between view only and edit.
     */
    public static String getEntrySelectionCtrl(AustinContext ctx, Collection all, List selected, String formName, String availableName,
        String chosenName, boolean moveButtons, boolean permissions) throws AustinException
    {
        return getEntrySelectionCtrl(ctx, all, selected, formName, availableName, chosenName, moveButtons, permissions, "");
    }

    /** As the other, with more buttons (HTML) under the lists. */
    public static String getEntrySelectionCtrl(AustinContext ctx, Collection all, List selected, String formName, String availableName,
        String chosenName, boolean moveButtons, boolean permissions, String moreButtons) throws AustinException
    {
        Set chosenIds = new HashSet();
        StringBuffer chosen = new StringBuffer();
        for (Iterator it = (selected == null) ? new ArrayList().iterator() : selected.iterator(); it.hasNext();)
        {
            IdName g = (IdName) it.next();
            chosenIds.add(Integer.valueOf(g.getId()));
            chosen.append(option(g));
        }
        StringBuffer available = new StringBuffer();
        for (Iterator it = (all == null) ? new ArrayList().iterator() : all.iterator(); it.hasNext();)
        {
            IdName g = (IdName) it.next();
            if (!chosenIds.contains(Integer.valueOf(g.getId())))
            {
                available.append(option(g));
            }
        }
        String f = "document." + formName;
        StringBuffer sb = new StringBuffer();
        sb.append("<script>\nfunction attrGroupMove(from, to)\n{\n")
            .append("    for (var i = 0; i < from.options.length; i++)\n    {\n")
            .append("        if (from.options[i].selected)\n        {\n")
            .append("            var o = from.options[i];\n            from.options[i] = null;\n")
            .append("            o.text = o.text.replace(/ \\(V\\)$/, '');\n")
            .append("            to.options[to.options.length] = new Option(o.text, o.value);\n            i--;\n        }\n    }\n}\n")
            .append("function attrGroupViewOnly(list)\n{\n")
            .append("    for (var i = 0; i < list.options.length; i++)\n    {\n")
            .append("        var o = list.options[i];\n        if (o.selected)\n        {\n")
            .append("            o.text = / \\(V\\)$/.test(o.text) ? o.text.replace(/ \\(V\\)$/, '') : o.text + ' (V)';\n")
            .append("        }\n    }\n}\n</script>\n");
        sb.append("<table border=0 cellpadding=2><tr><td><select multiple size=10 name=\"").append(availableName).append("\">")
            .append(available).append("</select></td>");
        if (moveButtons)
        {
            sb.append("<td valign=middle><input type=button class=form value=\"&gt;&gt;\" onclick=\"attrGroupMove(")
                .append(f).append(".").append(availableName).append(", ").append(f).append(".").append(chosenName).append(")\"><br>")
                .append("<input type=button class=form value=\"&lt;&lt;\" onclick=\"attrGroupMove(")
                .append(f).append(".").append(chosenName).append(", ").append(f).append(".").append(availableName).append(")\"></td>");
        }
        sb.append("<td><select multiple size=10 name=\"").append(chosenName).append("\">").append(chosen).append("</select></td></tr>");
        if (permissions || (moreButtons != null && moreButtons.length() > 0))
        {
            sb.append("<tr><td colspan=3 align=right>");
            if (permissions)
            {
                sb.append("<input type=button class=form value=\"V/E\" onclick=\"attrGroupViewOnly(").append(f).append(".")
                    .append(chosenName).append(")\">");
            }
            sb.append(StringUtils.checkString(moreButtons, "")).append("</td></tr>");
        }
        return sb.append("</table>").toString();
    }

    /**
     * The pair of lists of a workflow step's collections; types, if given, is shown above the
     * lists (the attribute types the step's collections hold).
     */
    public static String getEntrySelectionCtrlForWflStep(AustinContext ctx, Collection all, List selected, String formName,
        String availableName, String chosenName, boolean moveButtons, boolean permissions, String types) throws AustinException
    {
        String lists = getEntrySelectionCtrl(ctx, all, selected, formName, availableName, chosenName, moveButtons, permissions, "");
        return (types == null || types.length() == 0) ? lists : StringUtils.escapeForHTML(types) + "<br>" + lists;
    }

    private static String option(IdName g)
    {
        return "<option value=\"" + g.getId() + "\">" + StringUtils.escapeForHTML(g.getName()) + "</option>";
    }
}
