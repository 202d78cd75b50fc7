package com.ibm.ccd.element.view;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.ibm.ccd.element.interfaces.INode;

import common.austinBeans.SearchParametersBean;
import common.context.AustinContext;
import common.db.IRowDataSource;
import common.enum_.gen.BasicTypeEnum;
import common.enum_.gen.SearchPredicateEnum;
import common.error.AustinException;
import common.screen.Search;
import common.util.StringUtils;
import common.view.HTMLWidget;
import common.web.webobjects.Form;
import common.web.webobjects.controls.CheckboxInputCtrl;
import common.web.webobjects.controls.InputCtrl;
import common.web.webobjects.controls.SelectInputCtrl;
import common.web.webobjects.controls.TextInputCtrl;

/**
 * The criteria form of a search of a container's entries: one row per searchable attribute of the
 * container's spec, with a box to include it, a box to negate it, its predicate and the value to
 * search for (posted as srch_inc_, srch_neg_, srch_pred_ and srch_val_ followed by the node id). The
 * rows start from stored search parameters where there are some, then from the posted form.
 */
public abstract class AbstractEntrySearchView
{
    protected final AustinContext ctx;
    protected final String formName;
    protected final Form form;
    protected final HttpServletRequest request;
    protected final SearchParametersBean parameters;
    private List nodes;
    private final List rows = new ArrayList();

    protected AbstractEntrySearchView(AustinContext ctx, String formName, Form form, HttpServletRequest request,
        SearchParametersBean parameters)
    {
        this.ctx = ctx;
        this.formName = formName;
        this.form = (form == null) ? new Form(ctx, formName) : form;
        this.request = request;
        this.parameters = parameters;
    }

    /** The attributes (INode) that can be searched, in the spec's order. */
    protected abstract List getSearchableNodes();

    private static boolean isNumeric(INode node)
    {
        BasicTypeEnum t = node.getAttrType();
        return t == BasicTypeEnum.NUMBER_ENUM || t == BasicTypeEnum.INTEGER_ENUM || t == BasicTypeEnum.NUMBER_ENUMERATION_ENUM;
    }

    /** Builds the rows' controls once, registered in the form. */
    private void build()
    {
        if (nodes != null)
        {
            return;
        }
        nodes = getSearchableNodes();
        for (int i = 0; i < nodes.size(); i++)
        {
            INode node = (INode) nodes.get(i);
            Search.Condition saved = (parameters == null) ? null : parameters.getCondition(node.getId());
            BasicTypeEnum type = isNumeric(node) ? BasicTypeEnum.NUMBER_ENUM : BasicTypeEnum.STRING_ENUM;
            InputCtrl[] ctrls = new InputCtrl[] {
                new CheckboxInputCtrl(ctx, "srch_inc_" + node.getId(), "on", saved != null),
                new CheckboxInputCtrl(ctx, "srch_neg_" + node.getId(), "on", saved != null && saved.isNegated()),
                HTMLWidget.getPredicateWidgetForType(ctx, type, "srch_pred_" + node.getId(),
                    (saved == null) ? "" : saved.getPredicate().toString(ctx), true),
                new TextInputCtrl(ctx, "srch_val_" + node.getId(), (saved == null) ? "" : saved.getValue(), 30)};
            // the boxes take the posted form only where it was posted: stored parameters keep theirs
            form.registerCtrls(formPosted() ? ctrls : new InputCtrl[] {ctrls[2], ctrls[3]});
            rows.add(ctrls);
        }
    }

    /** Whether the request posts the criteria form (one of its fields). */
    private boolean formPosted()
    {
        if (request == null)
        {
            return false;
        }
        for (java.util.Enumeration names = request.getParameterNames(); names.hasMoreElements();)
        {
            if (((String) names.nextElement()).startsWith("srch_"))
            {
                return true;
            }
        }
        return false;
    }

    public Form getForm()
    {
        build();
        return form;
    }

    /** The rows of the criteria table: include, attribute, negation, predicate, data. */
    public IRowDataSource getDataSource()
    {
        build();
        return new IRowDataSource()
        {
            public int getRowCount(AustinContext c) throws AustinException
            {
                return rows.size();
            }

            public List getRows(AustinContext c, int start, int end, int sortColumn, boolean ascending) throws AustinException
            {
                List list = new ArrayList();
                int stop = (end <= start) ? rows.size() : Math.min(end, rows.size());
                for (int i = start; i < stop; i++)
                {
                    InputCtrl[] ctrls = (InputCtrl[]) rows.get(i);
                    list.add(new String[] {ctrls[0].toString(), StringUtils.escapeForHTML(((INode) nodes.get(i)).getPath()),
                        ctrls[1].toString(), ctrls[2].toString(), ctrls[3].toString()});
                }
                return list;
            }
        };
    }

    /** The conditions (Search.Condition) of the included rows, as posted (or as stored). */
    public List getCheckedAttributes()
    {
        build();
        List checked = new ArrayList();
        for (int i = 0; i < rows.size(); i++)
        {
            InputCtrl[] ctrls = (InputCtrl[]) rows.get(i);
            INode node = (INode) nodes.get(i);
            boolean include = ctrls[0].isChecked() || (request != null && request.getParameter(ctrls[0].getName()) != null);
            if (!include)
            {
                continue;
            }
            String pred = (request != null && request.getParameter(ctrls[2].getName()) != null)
                ? request.getParameter(ctrls[2].getName()) : ctrls[2].getValue();
            String value = (request != null && request.getParameter(ctrls[3].getName()) != null)
                ? request.getParameter(ctrls[3].getName()) : ctrls[3].getValue();
            boolean negate = ctrls[1].isChecked() || (request != null && request.getParameter(ctrls[1].getName()) != null);
            Search.Condition c = new Search.Condition(node.getId(), node.getPath(), negate,
                SearchPredicateEnum.getEnumFromStrValue(ctx, pred), value);
            c.setNumeric(isNumeric(node));
            checked.add(c);
        }
        return checked;
    }

    /** Puts the included rows' conditions into the search parameters (to store them under their name). */
    public void populateSearchParameters(SearchParametersBean bean)
    {
        bean.setConditions(getCheckedAttributes());
    }

    /** A hidden field of the name holding the ids of the included attributes, joined by "|". */
    public String getPreselectedAttribsHiddenForm(AustinContext c, String name)
    {
        StringBuffer ids = new StringBuffer();
        List checked = getCheckedAttributes();
        for (int i = 0; i < checked.size(); i++)
        {
            ids.append(i == 0 ? "" : "|").append(((Search.Condition) checked.get(i)).getNodeId());
        }
        return "<input type=hidden name=\"" + StringUtils.escapeForHTML(name) + "\" value=\"" + ids + "\">";
    }
}
