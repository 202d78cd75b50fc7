package com.ibm.ccd.element.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import com.ibm.ccd.element.interfaces.IMutableNode;
import com.ibm.ccd.element.interfaces.INamed;
import com.ibm.ccd.element.interfaces.IUnique;

import common.context.AustinContext;
import common.enum_.gen.BasicTypeEnum;
import common.enum_.gen.NodeTypeEnum;
import common.enum_.gen.SchemaFacetEnum;

/**
 * A node of a spec: its id, its name (the last part of its path), its place under its parent and
 * its attributes (facets: TYPE, MAXLENGTH, enumeration values, ...). A node that belongs to
 * another spec (a sub-spec) is shared into the spec that holds it.
 */
public class SpecNode implements IMutableNode, INamed, IUnique, Serializable
{
    /** The node attributes that hold several values. */
    static final String[] MULTI_VALUED = {SchemaFacetEnum.STRING_ENUMERATION_ENUM.db, SchemaFacetEnum.NUMBER_ENUMERATION_ENUM.db};

    int id;
    int specId;
    String name;
    NodeTypeEnum nodeType = NodeTypeEnum.TYPE_ENUM;
    SpecNode parent;
    final List<SpecNode> children = new ArrayList<SpecNode>();
    final HashMap attributes = new HashMap();
    int order;
    final transient Spec spec;

    SpecNode(Spec spec, int id, int specId, String name)
    {
        this.spec = spec;
        this.id = id;
        this.specId = specId;
        this.name = name;
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    /** The node's type, as stored in its TYPE attribute. */
    public String getType()
    {
        return getAttributeValue("TYPE");
    }

    public String getPath()
    {
        return (parent == null) ? name : parent.getPath() + "/" + name;
    }

    /** Gives the node another name (its path changes with it). */
    public void rename(String newName)
    {
        name = newName;
    }

    public SpecNode getParent()
    {
        return parent;
    }

    public List<SpecNode> getChildren()
    {
        return children;
    }

    public NodeTypeEnum getNodeType()
    {
        return nodeType;
    }

    public int getSpecId()
    {
        return specId;
    }

    public String getAttributeValue(String attrName)
    {
        Object v = attributes.get(attrName);
        if (v instanceof Collection)
        {
            Collection c = (Collection) v;
            return c.isEmpty() ? null : String.valueOf(c.iterator().next());
        }
        return (String) v;
    }

    /** Sets a single-valued attribute; null or empty removes it. */
    public void setAttributeValue(String attrName, String value)
    {
        if (value == null || value.length() == 0)
        {
            attributes.remove(attrName);
        }
        else
        {
            attributes.put(attrName, value);
        }
    }

    public BasicTypeEnum getAttrType()
    {
        String t = getAttributeValue("TYPE");
        return (t == null) ? null : BasicTypeEnum.getEnumFromDbName(t);
    }

    public int getPrecision()
    {
        try
        {
            return Integer.parseInt(getAttributeValue(SchemaFacetEnum.PRECISION_ENUM.db));
        }
        catch (RuntimeException e)
        {
            return -1;
        }
    }

    public boolean isLocalized()
    {
        return "yes".equals(getAttributeValue("LOCALIZED"));
    }

    public boolean isSharedNode()
    {
        return spec != null && specId != spec.getId();
    }

    public String getDefaultValue()
    {
        return getAttributeValue("DEFAULT_VALUE");
    }

    public String getEntryNodeDisplayName(AustinContext ctx)
    {
        String path = getPath();
        int slash = path.indexOf('/');
        return (slash < 0) ? path : path.substring(slash + 1);
    }

    public HashMap getAttributes()
    {
        return attributes;
    }

    /**
     * Adds a value to a multi-valued attribute; a number enumeration takes numbers only, and no value twice.
     * A single-valued attribute (a validation or value rule) takes the value in place of the one it had.
     */
    public boolean addToAttributeValues(String attrName, String value)
    {
        if (!isMultiValued(attrName))
        {
            setAttributeValue(attrName, value);
            return true;
        }
        if (SchemaFacetEnum.NUMBER_ENUMERATION_ENUM.db.equals(attrName))
        {
            try
            {
                Double.parseDouble(value);
            }
            catch (NumberFormatException e)
            {
                return false;
            }
        }
        Object v = attributes.get(attrName);
        Collection values;
        if (v instanceof Collection)
        {
            values = (Collection) v;
        }
        else
        {
            values = new ArrayList();
            if (v != null)
            {
                values.add(v);
            }
            attributes.put(attrName, values);
        }
        if (values.contains(value))
        {
            return false;
        }
        values.add(value);
        return true;
    }

    public void setNodeType(NodeTypeEnum type)
    {
        nodeType = type;
    }

    public void setOrder(int order)
    {
        this.order = order;
        if (parent != null)
        {
            parent.children.remove(this);
            parent.children.add(Math.max(0, Math.min(order, parent.children.size())), this);
        }
    }

    public boolean moveUp()
    {
        if (parent == null)
        {
            return false;
        }
        int i = parent.children.indexOf(this);
        if (i <= 0)
        {
            return false;
        }
        parent.children.remove(i);
        parent.children.add(i - 1, this);
        return true;
    }

    public boolean moveDown()
    {
        if (parent == null)
        {
            return false;
        }
        int i = parent.children.indexOf(this);
        if (i < 0 || i >= parent.children.size() - 1)
        {
            return false;
        }
        parent.children.remove(i);
        parent.children.add(i + 1, this);
        return true;
    }

    public boolean moveBefore(IMutableNode other)
    {
        SpecNode o = (SpecNode) other;
        if (o == this || o.parent == null || isAncestorOf(o))
        {
            return false;
        }
        if (parent != null)
        {
            parent.children.remove(this);
        }
        parent = o.parent;
        parent.children.add(parent.children.indexOf(o), this);
        return true;
    }

    /** True if the other node is this node or below it. */
    boolean isAncestorOf(SpecNode other)
    {
        for (SpecNode n = other; n != null; n = n.parent)
        {
            if (n == this)
            {
                return true;
            }
        }
        return false;
    }

    /** Whether the attribute of the name holds several values. */
    static boolean isMultiValued(String attrName)
    {
        for (String m : MULTI_VALUED)
        {
            if (m.equals(attrName))
            {
                return true;
            }
        }
        return false;
    }

    public String toString()
    {
        return getPath();
    }
}
