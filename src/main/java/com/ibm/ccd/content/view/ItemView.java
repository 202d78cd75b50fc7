package com.ibm.ccd.content.view;

import java.util.ArrayList;

import com.ibm.ccd.content.interfaces.IItem;
import com.ibm.ccd.element.common.AbstractEntry;
import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.element.interfaces.ISpec;
import com.ibm.ccd.element.interfaces.ISpecDriven;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.jspTools.TableBean;
import common.locale.ResourceList;
import common.util.StringUtils;
import common.web.webobjects.Form;
import common.web.webobjects.controls.TextInputCtrl;
import common.web.webobjects.validators.RequiredValidator;
import common.web.webobjects.validators.TypeValidator;

/**
 * An item's values as rows of a table (name, type, value): each attribute of the spec, indented
 * by its depth in the spec, with a field "ita_&lt;node id&gt;" holding the item's value (used to
 * enter a script's input parameters as an item of the input spec).
 */
public class ItemView
{
    private final AustinContext ctx;
    private final IItem item;
    private Form form;

    public ItemView(AustinContext ctx, FuzaoRequest request, IItem item)
    {
        this.ctx = ctx;
        this.item = item;
    }

    /**
     * Adds a row (name, type, value field) per attribute of the item's spec to the table, in the
     * spec's order; the fields go into the form with their required and type checks.
     */
    public void displayHierarchalAddModTable(TableBean table, Form form) throws AustinException
    {
        this.form = form;
        ISpec spec = ((ISpecDriven) item.getCatalog()).getSpec();
        ArrayList ids = item.getOrderedAttributeList();
        for (int i = 0; i < ids.size(); i++)
        {
            INode node = spec.getINode(StringUtils.checkInt(String.valueOf(ids.get(i)), -1));
            if (node == null)
            {
                continue;
            }
            String label = node.getEntryNodeDisplayName(ctx);
            int depth = StringUtils.split(label, "/").size() - 1;
            StringBuffer name = new StringBuffer();
            for (int d = 0; d < depth; d++)
            {
                name.append("&nbsp;&nbsp;&nbsp;&nbsp;");
            }
            name.append(StringUtils.escapeForHTML(label));
            if (AbstractEntry.isRequired(node))
            {
                name.append("&nbsp;").append(ctx.getImageString(ResourceList.COMMON_IMAGE_REQUIRED,
                    ctx.getMessage(ResourceList.GENERAL_INFO_REQUIRED).toString(), 16, 16, "absmiddle", 0));
            }
            TextInputCtrl ctrl = new TextInputCtrl(ctx, EntryNodeView.FIELD_PREFIX + node.getId(),
                StringUtils.checkString(item.getAttributeValue(node.getId()), ""), 40);
            if (AbstractEntry.isRequired(node))
            {
                ctrl.addValidator(new RequiredValidator(ctrl, label + ": " + ctx.getMessage(ResourceList.GENERAL_INFO_REQUIRED).toString()));
            }
            if (node.getAttrType() == common.enum_.gen.BasicTypeEnum.INTEGER_ENUM || node.getAttrType() == common.enum_.gen.BasicTypeEnum.NUMBER_ENUM)
            {
                ctrl.addValidator(new TypeValidator(ctrl, node.getAttrType(), label + ": " + ctx.getMessage(ResourceList.CATEGORY_INFO_VALIDATION).toString()));
            }
            form.addCtrl(ctrl);
            String type = (node.getAttrType() == null) ? "" : node.getAttrType().db;
            table.addRow(new String[] {name.toString(), StringUtils.escapeForHTML(type), ctrl.toString()});
        }
    }

    /** The hidden fields the item form carries besides the values: none, as the values are the form's fields. */
    public String getFormHidden()
    {
        return "";
    }
}
