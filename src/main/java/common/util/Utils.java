package common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.ibm.ccd.docstore.interfaces.IDoc;

import common.context.AustinContext;
import common.enum_.gen.ContainerTypeEnum;
import common.enum_.gen.DirectoriesEnum;
import common.enum_.gen.DocAttrsEnum;
import common.error.AustinException;

/** Controls and look-ups that several pages share. */
public class Utils
{
    /** The name of the hidden field that carries the chosen ids of a multi-selection control, joined by commas. */
    public static final String MULTI_SELECTED_IDS = "multi_selected_ids";

    /**
     * Two lists side by side, the ids not chosen ("multi_unselected") and the ids chosen
     * ("multi_selected"), each shown by its name of names (by id), with buttons moving the marked
     * ones across. Each move writes the chosen ids, joined by commas, into the hidden field
     * multi_selected_ids of the form, which the form posts.
     */
    public static String getMultiSelectionControl(AustinContext ctx, String label, Collection unSelected, Collection selected,
        Map names, String formName)
    {
        String f = "document." + formName;
        StringBuffer sb = new StringBuffer();
        sb.append("<script language='JavaScript'>\n");
        sb.append("function multiSelMove(from, to) {\n  var f = ").append(f).append(";\n");
        sb.append("  var s = f.elements[from], d = f.elements[to];\n");
        sb.append("  for (var i = s.options.length - 1; i >= 0; i--) {\n");
        sb.append("    if (s.options[i].selected) { d.options[d.options.length] = new Option(s.options[i].text, s.options[i].value); s.options[i] = null; }\n  }\n");
        sb.append("  var ids = '', c = f.elements['multi_selected'];\n");
        sb.append("  for (var j = 0; j < c.options.length; j++) { ids += (j == 0 ? '' : ',') + c.options[j].value; }\n");
        sb.append("  f.elements['").append(MULTI_SELECTED_IDS).append("'].value = ids;\n}\n</script>\n");
        sb.append("<table border=0 cellspacing=0 cellpadding=2><tr><td>");
        sb.append(list("multi_unselected", unSelected, names));
        sb.append("</td><td align=center>");
        sb.append("<input type=button class=form value='&gt;&gt;' onclick=\"multiSelMove('multi_unselected', 'multi_selected')\"><br>");
        sb.append("<input type=button class=form value='&lt;&lt;' onclick=\"multiSelMove('multi_selected', 'multi_unselected')\">");
        sb.append("</td><td>").append(StringUtils.escapeForHTML(label)).append("<br>");
        sb.append(list("multi_selected", selected, names));
        sb.append("</td></tr></table>");
        sb.append("<input type=hidden name='").append(MULTI_SELECTED_IDS).append("' value='")
            .append(StringUtils.escapeForHTML(join(selected))).append("'>");
        return sb.toString();
    }

    private static List sorted(Collection ids)
    {
        List list = new ArrayList();
        if (ids != null)
        {
            for (Iterator it = ids.iterator(); it.hasNext();)
            {
                list.add(String.valueOf(it.next()));
            }
        }
        Collections.sort(list);
        return list;
    }

    private static String join(Collection ids)
    {
        StringBuffer sb = new StringBuffer();
        for (Iterator it = sorted(ids).iterator(); it.hasNext();)
        {
            sb.append(sb.length() == 0 ? "" : ",").append(it.next());
        }
        return sb.toString();
    }

    private static String list(String name, Collection ids, Map names)
    {
        StringBuffer sb = new StringBuffer("<select class=form name='").append(name).append("' multiple size=6>");
        for (Iterator it = sorted(ids).iterator(); it.hasNext();)
        {
            String id = (String) it.next();
            Object text = (names == null) ? null : names.get(id);
            sb.append("<option value='").append(StringUtils.escapeForHTML(id)).append("'>")
                .append(StringUtils.escapeForHTML((text == null) ? id : text.toString())).append("</option>");
        }
        return sb.append("</select>").toString();
    }

    /**
     * The names of the scripts of the document store folder that serve the container: a script
     * bound to a catalog (its CATALOG_ID attribute) serves that catalog only; with includeGeneric,
     * the scripts bound to no container are listed too. Sorted by name.
     */
    public static String[] getScriptsForContainerAndScriptType(AustinContext ctx, ContainerTypeEnum containerType,
        int containerId, DirectoriesEnum dir, boolean includeGeneric) throws AustinException
    {
        List names = new ArrayList();
        String[][] files = ctx.getDocStoreMgr().getFilesInDirWithPriv(dir.str);
        for (int i = 0; i < files.length; i++)
        {
            IDoc doc = ctx.getDocStoreMgr().get(files[i][0]);
            String bound = doc.getAttribute(DocAttrsEnum.CATALOG_ID_ENUM);
            boolean generic = StringUtils.isEmpty(bound);
            boolean forThis = !generic && containerType == ContainerTypeEnum.CATALOG_ENUM
                && bound.trim().equals(Integer.toString(containerId));
            if (forThis || (generic && includeGeneric))
            {
                names.add(files[i][0].substring(files[i][0].lastIndexOf('/') + 1));
            }
        }
        Collections.sort(names);
        return (String[]) names.toArray(new String[names.size()]);
    }
}
