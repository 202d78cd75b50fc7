package com.ibm.ccd.content.controls;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.ibm.ccd.element.common.CategorySpecAttrib;
import com.ibm.ccd.element.common.Spec;
import com.ibm.ccd.element.common.SpecLoader;
import com.ibm.ccd.element.common.SpecNode;

import common.context.AustinContext;
import common.error.AustinException;
import common.web.webobjects.controls.SelectInputCtrl;

/**
 * A list of a container's spec attributes (catalog or category level) to pick from: each option's
 * value is the attribute's flat form ("catalog id|hierarchy id|node id"), its text the node's path.
 */
public class CatalogAttrsCtrl extends SelectInputCtrl
{
    /**
     * The list of the attributes under the name, of the style (SelectInputCtrl.STYLE_DROPDOWN or
     * STYLE_MULTIPLE), sorted by path if asked.
     */
    public CatalogAttrsCtrl(AustinContext ctx, CategorySpecAttrib[] attrs, String name, int style, boolean sorted)
    {
        super(ctx, name, labels(attrs), values(attrs));
        setStyle(style);
        setSorted(sorted);
    }

    private static String[] labels(CategorySpecAttrib[] attrs)
    {
        String[] labels = new String[attrs.length];
        for (int i = 0; i < attrs.length; i++)
        {
            labels[i] = attrs[i].getDisplayAttributeName();
        }
        return labels;
    }

    private static String[] values(CategorySpecAttrib[] attrs)
    {
        String[] values = new String[attrs.length];
        for (int i = 0; i < attrs.length; i++)
        {
            values[i] = attrs[i].flatten();
        }
        return values;
    }

    /** The attributes picked in the list of the name, with their nodes' spec, type and path where the node is current. */
    public static CategorySpecAttrib[] getSelectedAttrs(AustinContext ctx, HttpServletRequest request, String name) throws AustinException
    {
        String[] picked = request.getParameterValues(name);
        List<CategorySpecAttrib> attrs = new ArrayList<CategorySpecAttrib>();
        try
        {
            for (int i = 0; picked != null && i < picked.length; i++)
            {
                if (picked[i] == null || picked[i].trim().length() == 0)
                {
                    continue;
                }
                CategorySpecAttrib a = CategorySpecAttrib.unflatten(picked[i]);
                String[][] spec = ctx.getDBContext().executeQuery("select nod_spec_id from nod where nod_id = " + a.getId()
                    + " and nod_next_version_id = 999999999");
                Spec s = (spec.length == 0) ? null : SpecLoader.getInstance().getSpec(ctx, Integer.parseInt(spec[0][0]));
                Object node = (s == null) ? null : s.getINode(a.getId());
                attrs.add((node instanceof SpecNode) ? new CategorySpecAttrib(a.getCtgId(), a.getCtrId(), s.getId(), (SpecNode) node) : a);
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
        return attrs.toArray(new CategorySpecAttrib[attrs.size()]);
    }
}
