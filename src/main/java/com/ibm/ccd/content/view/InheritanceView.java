package com.ibm.ccd.content.view;

import java.util.ArrayList;

import com.ibm.ccd.element.common.AttrGroup;
import com.ibm.ccd.element.common.InheritanceRule;

import common.context.AustinContext;
import common.enum_.gen.ContainerTypeEnum;
import common.error.AustinException;
import common.util.StringUtils;

/**
 * The path of an inheritance rule as HTML: its source, then each target it inherits from in the
 * order they are tried, indented one level more than the one before.
 */
public class InheritanceView
{
    private InheritanceView()
    {
    }

    /** The path of the rule with its attribute collections (rules are not versioned: the version is not used). */
    public static String getHierarchicalViewForRuleVersion(AustinContext ctx, int ruleId, int versionId) throws AustinException
    {
        return getHierarchicalViewForRuleVersion(ctx, ruleId, versionId, true, null, null);
    }

    /**
     * The path of the rule; with showGroups its attribute collections under it. The tag values
     * (the source's own attribute names) and tag types (other attribute names) are shown beside
     * the source, as what the path is shown for.
     */
    public static String getHierarchicalViewForRuleVersion(AustinContext ctx, int ruleId, int versionId, boolean showGroups,
        ArrayList tagValues, ArrayList tagTypes) throws AustinException
    {
        InheritanceRule rule = ctx.getInheritanceRulesMgr().getInheritanceRuleById(ruleId, versionId);
        if (rule == null)
        {
            return "";
        }
        StringBuffer sb = new StringBuffer("<table class=inheritance_path cellspacing=0 cellpadding=2 border=0>");
        String source = (rule.getSourceType() == ContainerTypeEnum.CATALOG_ENUM) ? ctx.getCatalogMgr().getCatalogNameById(rule.getSourceId())
            : ctx.getCatalogMgr().getCategoryTreeNameById(rule.getSourceId());
        sb.append("<tr><td nowrap><b>").append(StringUtils.escapeForHTML(source)).append("</b> (")
            .append(rule.getSourceType().toString(ctx)).append(")").append(tags(tagValues, "b")).append(tags(tagTypes, "i"))
            .append(" - ").append(StringUtils.escapeForHTML(rule.getName())).append("</td></tr>");
        ArrayList targets = rule.getTargets();
        for (int i = 0; i < targets.size(); i++)
        {
            InheritanceRule.InheritanceTarget t = (InheritanceRule.InheritanceTarget) targets.get(i);
            sb.append("<tr><td nowrap style='padding-left:").append(16 * (i + 1)).append("px'>&#8627; ").append(i + 1).append(". ")
                .append(StringUtils.escapeForHTML(t.getTargetName(ctx))).append(" (").append(t.getContainerType().toString(ctx))
                .append(")</td></tr>");
        }
        if (showGroups)
        {
            ArrayList groups = rule.getAttrGroups();
            StringBuffer names = new StringBuffer();
            for (int i = 0; i < groups.size(); i++)
            {
                names.append(i == 0 ? "" : ", ").append(StringUtils.escapeForHTML(AttrGroup.getNameById(ctx, Integer.parseInt((String) groups.get(i)))));
            }
            sb.append("<tr><td nowrap>[").append(names).append("]</td></tr>");
        }
        return sb.append("</table>").toString();
    }

    private static String tags(ArrayList tags, String tag)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; tags != null && i < tags.size(); i++)
        {
            sb.append(" <").append(tag).append(">").append(StringUtils.escapeForHTML(String.valueOf(tags.get(i)))).append("</").append(tag)
                .append(">");
        }
        return sb.toString();
    }
}
