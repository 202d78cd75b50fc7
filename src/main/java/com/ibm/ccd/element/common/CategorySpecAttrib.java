package com.ibm.ccd.element.common;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * An attribute of a container's spec as a selection page passes it: the catalog id, the hierarchy
 * id (-1 for a catalog's own attribute) and the node id, with the node's type and path where known.
 * Its flat form is "catalog id|hierarchy id|node id" (a separator may be doubled).
 */
public class CategorySpecAttrib implements Serializable
{
    private final int ctgId;
    private final int ctrId;
    private final int nodeId;
    private int specId = -1;
    private String type;
    private String displayName;

    public CategorySpecAttrib(int ctgId, int ctrId, int nodeId)
    {
        this.ctgId = ctgId;
        this.ctrId = ctrId;
        this.nodeId = nodeId;
    }

    /** An attribute of the node of a spec, with the node's type and path. */
    public CategorySpecAttrib(int ctgId, int ctrId, int specId, SpecNode node)
    {
        this(ctgId, ctrId, node.getId());
        this.specId = specId;
        this.type = node.getType();
        this.displayName = node.getPath();
    }

    /**
     * The attributes of the catalog's own spec (hierarchy id -1), in tree order; the grouping nodes
     * only with includeGrouping, the spec's root only with includeRoot.
     */
    public static java.util.List getCtgSpecAttribs(common.context.AustinContext ctx, com.ibm.ccd.content.interfaces.ICatalog catalog,
        boolean includeGrouping, boolean includeRoot)
    {
        java.util.List attrs = new java.util.ArrayList();
        addAttribs(attrs, catalog.getId(), -1, catalog.getSpec(), includeGrouping, includeRoot);
        return attrs;
    }

    /**
     * The attributes of the specs of the catalog's hierarchies (the category-level attributes), each
     * with its hierarchy's id; the grouping nodes only with includeGrouping, the roots only with includeRoot.
     */
    public static java.util.List getCategorySpecAttribs(common.context.AustinContext ctx, com.ibm.ccd.content.interfaces.ICatalog catalog,
        boolean includeGrouping, boolean includeRoot) throws common.error.AustinException
    {
        java.util.List attrs = new java.util.ArrayList();
        java.util.ArrayList trees = catalog.getCategoryTreeList();
        for (int i = 0; i < trees.size(); i++)
        {
            com.ibm.ccd.content.interfaces.ICategoryTree tree = (com.ibm.ccd.content.interfaces.ICategoryTree) trees.get(i);
            addAttribs(attrs, catalog.getId(), tree.getId(), tree.getSpec(), includeGrouping, includeRoot);
        }
        return attrs;
    }

    private static void addAttribs(java.util.List attrs, int ctgId, int ctrId, com.ibm.ccd.element.interfaces.ISpec spec,
        boolean includeGrouping, boolean includeRoot)
    {
        if (!(spec instanceof Spec))
        {
            return;
        }
        Spec s = (Spec) spec;
        for (SpecNode node : s.getNodes())
        {
            if (node == s.getRoot() && !includeRoot)
            {
                continue;
            }
            if (node != s.getRoot() && node.getAttrType() == common.enum_.gen.BasicTypeEnum.GROUPING_ENUM && !includeGrouping)
            {
                continue;
            }
            attrs.add(new CategorySpecAttrib(ctgId, ctrId, s.getId(), node));
        }
    }

    public static CategorySpecAttrib unflatten(String flat)
    {
        StringTokenizer st = new StringTokenizer(flat, "|");
        int ctg = Integer.parseInt(st.nextToken().trim());
        int ctr = Integer.parseInt(st.nextToken().trim());
        int node = Integer.parseInt(st.nextToken().trim());
        return new CategorySpecAttrib(ctg, ctr, node);
    }

    public String flatten()
    {
        return ctgId + "|" + ctrId + "|" + nodeId;
    }

    public int getCtgId()
    {
        return ctgId;
    }

    public int getCtrId()
    {
        return ctrId;
    }

    /** The node id. */
    public int getId()
    {
        return nodeId;
    }

    public int getSpecId()
    {
        return specId;
    }

    /** The node's type (BasicTypeEnum db name), null where not known. */
    public String getType()
    {
        return type;
    }

    /** The node's path, or its id where the path is not known. */
    public String getDisplayAttributeName()
    {
        return (displayName != null) ? displayName : Integer.toString(nodeId);
    }

    public boolean equals(Object o)
    {
        return o instanceof CategorySpecAttrib && ((CategorySpecAttrib) o).ctgId == ctgId && ((CategorySpecAttrib) o).ctrId == ctrId
            && ((CategorySpecAttrib) o).nodeId == nodeId;
    }

    public int hashCode()
    {
        return (ctgId * 31 + ctrId) * 31 + nodeId;
    }
}
