package com.ibm.ccd.content.view;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.element.interfaces.ISpec;
import com.ibm.ccd.element.view.AbstractEntrySearchView;

import common.austinBeans.SearchParametersBean;
import common.context.AustinContext;
import common.enum_.gen.BasicTypeEnum;
import common.web.webobjects.Form;

/**
 * The criteria form of the search of a catalog's items (or a lookup table's rows): the attributes
 * of the catalog's spec but its grouping nodes; the lookup table attributes only when they are to be
 * shown too.
 */
public class ItemSearchView extends AbstractEntrySearchView
{
    private final ICatalog catalog;
    private final boolean showLookupAttributes;

    public ItemSearchView(AustinContext ctx, ICatalog catalog, String formName, Form form, HttpServletRequest request,
        SearchParametersBean parameters, boolean showLookupAttributes)
    {
        super(ctx, formName, form, request, parameters);
        this.catalog = catalog;
        this.showLookupAttributes = showLookupAttributes;
    }

    protected List getSearchableNodes()
    {
        List nodes = new ArrayList();
        ISpec spec = catalog.getSpec();
        if (spec == null)
        {
            return nodes;
        }
        List ids = spec.getOrderedAttributeList();
        for (int i = 0; i < ids.size(); i++)
        {
            INode node = spec.getINode(Integer.parseInt((String) ids.get(i)));
            if (node == null || (node.getAttrType() == BasicTypeEnum.LOOKUP_TABLE_ENUM && !showLookupAttributes))
            {
                continue;
            }
            nodes.add(node);
        }
        return nodes;
    }
}
