package com.ibm.ccd.console.inheritance;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

import com.ibm.ccd.console.common.AbstractConsole;
import com.ibm.ccd.element.common.AttrGroup;
import com.ibm.ccd.element.common.InheritanceRule;

import common.context.AustinContext;
import common.enum_.gen.ContainerTypeEnum;
import common.error.AustinException;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.menu.Tools;
import common.util.StringUtils;
import common.web.webactions.gen.EditInheritanceRuleWA;

/**
 * The inheritance rule console (page inheritance_rule_console): the company's inheritance rules,
 * or those of the catalog (ctg_id) or hierarchy (ctr_id) asked for, each with a check box
 * (del_grp_ids), its name opening it to edit, its source, targets and attribute collections. The
 * table's form (table_bean_form) posts to the console's page; with doit=del the console deletes
 * the checked rules before it shows the table.
 */
public class InheritanceRulesConsole extends AbstractConsole
{
    private static final String FORM = "table_bean_form";

    private int totalRows = -1;

    public InheritanceRulesConsole(AustinContext ctx, HttpServletRequest request, JspWriter out, int subMenu)
    {
        super(ctx, request, out, subMenu);
    }

    public void startTableForm(boolean multipart) throws IOException
    {
        out.println("<form method=post name=" + FORM + " action='" + Tools.getURL(ctx, subMenu) + "'"
            + (multipart ? " enctype='multipart/form-data'" : "") + ">");
        out.println("<input type=hidden name=doit value=''>");
        out.println(getBackLinkParameters());
    }

    /** Deletes the checked rules when asked (doit=del), then writes the table of the rules. */
    public void display() throws Exception
    {
        if ("del".equals(request.getParameter("doit")))
        {
            delete(request.getParameterValues("del_grp_ids"));
        }
        List rules = rules();
        totalRows = rules.size();
        String[] headers = {UtilBean.getAllCheckBox("", "del_grp_ids"), ctx.getMessage(ResourceList.CATALOG_INFO_RULE_NAME).toString(),
            ctx.getMessage(ResourceList.INHERITANCE_INFO_CHOOSE_CONTAINER).toString(), ctx.getMessage(ResourceList.GENERAL_INFO_TARGETS).toString(),
            ctx.getMessage(ResourceList.GENERAL_INFO_ATTR_COLLECTIONS).toString()};
        TableBean table = new TableBean(request, ctx, subMenu, getTitle(), headers.length, headers, null);
        table.setMsgIfEmpty(ctx.getMessage(ResourceList.INHERITANCE_INFO_NO_RULE_EXIST).toString());
        for (int i = 0; i < rules.size(); i++)
        {
            InheritanceRule rule = (InheritanceRule) rules.get(i);
            StringBuffer targets = new StringBuffer();
            ArrayList list = rule.getTargets();
            for (int j = 0; j < list.size(); j++)
            {
                InheritanceRule.InheritanceTarget t = (InheritanceRule.InheritanceTarget) list.get(j);
                targets.append(j == 0 ? "" : "<br>").append(j + 1).append(". ").append(StringUtils.escapeForHTML(t.getTargetName(ctx)));
            }
            StringBuffer groups = new StringBuffer();
            list = rule.getAttrGroups();
            for (int j = 0; j < list.size(); j++)
            {
                groups.append(j == 0 ? "" : "<br>").append(StringUtils.escapeForHTML(AttrGroup.getNameById(ctx, Integer.parseInt((String) list.get(j)))));
            }
            String source = (rule.getSourceType() == ContainerTypeEnum.CATALOG_ENUM) ? ctx.getCatalogMgr().getCatalogNameById(rule.getSourceId())
                : ctx.getCatalogMgr().getCategoryTreeNameById(rule.getSourceId());
            table.addRow(new String[] {
                "<input type=checkbox name=del_grp_ids value='" + rule.getId() + "'>",
                new EditInheritanceRuleWA(ctx, rule.getId()).getSubmit(StringUtils.escapeForHTML(rule.getName())),
                StringUtils.escapeForHTML(source) + " (" + rule.getSourceType().toString(ctx) + ")",
                targets.toString(),
                groups.toString()});
        }
        out.println(table.displayTable());
    }

    /** The rules shown: those of the catalog or hierarchy asked for, else all the company's. */
    private List rules() throws AustinException
    {
        int ctgId = StringUtils.checkInt(request.getParameter("ctg_id"), -1);
        int ctrId = StringUtils.checkInt(request.getParameter("ctr_id"), -1);
        if (ctgId != -1)
        {
            return ctx.getInheritanceRulesMgr().getRules(ContainerTypeEnum.CATALOG_ENUM, ctgId);
        }
        if (ctrId != -1)
        {
            return ctx.getInheritanceRulesMgr().getRules(ContainerTypeEnum.CATEGORY_TREE_ENUM, ctrId);
        }
        return ctx.getInheritanceRulesMgr().getRules(null, -1);
    }

    /** Deletes the rules of the ids, each in its own transaction, and shows what became of each. */
    private void delete(String[] ids) throws IOException
    {
        for (int i = 0; ids != null && i < ids.length; i++)
        {
            try
            {
                ctx.getDBContext().useTransaction();
                ctx.getInheritanceRulesMgr().deleteRule(Integer.parseInt(ids[i]));
                ctx.getDBContext().commit();
                out.println(UtilBean.showResult(ctx, "Deleted inheritance rule " + StringUtils.escapeForHTML(ids[i])));
            }
            catch (AustinException | NumberFormatException e)
            {
                ctx.getDBContext().rollback();
                out.println(UtilBean.showError(ctx, "Could not delete inheritance rule " + StringUtils.escapeForHTML(ids[i])));
            }
        }
    }

    public int getTotalRows()
    {
        if (totalRows < 0)
        {
            try
            {
                totalRows = rules().size();
            }
            catch (AustinException e)
            {
                totalRows = 0;
            }
        }
        return totalRows;
    }

    /** The catalog or hierarchy shown and the table's sort and page, which bring the console back as shown. */
    public String getBackLinkParameters()
    {
        return hiddenParameters("ctg_id", "ctr_id") + hiddenParameters(TABLE_STATE);
    }
}
