package com.ibm.ccd.element.interfaces;

import java.util.ArrayList;
import java.util.HashMap;

import common.enum_.gen.SchemaFacetEnum;

/** A spec: a named, versioned tree of attribute nodes of one company, of one spec type. */
public interface ISpec extends INamed, IUnique, IVersioned
{
    /** The node at the path, or null. */
    INode getINode(String path);

    /** The node of the id, or null. */
    INode getINode(int nodeId);

    /** The id of the node at the path, -1 if none. */
    int getNodeIdFromPath(String path);

    /** Path to node (INode) of every node of the spec. */
    HashMap getPathMap();

    /** The ids (as text) of the spec's attribute nodes in tree order, without the groupings. */
    ArrayList getOrderedAttributeList();

    /** The nodes whose attribute of the facet has the value. */
    ArrayList getNodesWithAttributeValue(SchemaFacetEnum facet, String value);

    /** The id of the primary key node, -1 if none. */
    int getPrimaryKeyAttribute();

    INode getPrimaryKeyNode();

    /** The value of a spec attribute (SpecAttributeEnum), or null. */
    String getAttributeValue(String name);

    /** True when some attribute of the spec is localized (has a value per locale). */
    default boolean isLocalized()
    {
        java.util.ArrayList ids = getOrderedAttributeList();
        for (int i = 0; i < ids.size(); i++)
        {
            INode node = getINode(common.util.StringUtils.checkInt(String.valueOf(ids.get(i)), -1));
            if (node != null && node.isLocalized())
            {
                return true;
            }
        }
        return false;
    }

    /** The locale a localized spec's values are shown in when the user chose none: the JVM's default. */
    default java.util.Locale getDefaultLocale()
    {
        return java.util.Locale.getDefault();
    }
}
