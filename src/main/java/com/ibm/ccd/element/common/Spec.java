/*
 * Holds a spec in memory as a tree of SpecNode objects under one root, plus the spec's own
 * name-value attributes, and writes it back through the generated table classes. Every lookup by
 * path or id walks the tree anew through getNodes, so it reflects the current shape after newNode,
 * removeNode or addSubSpec without any index to keep in step. toDB turns the tree into rows: a
 * spec row, its attribute rows, a node row for each node that is not shared, and a hierarchy row
 * for each parent-child link, all under one new version number. It then drops the spec from
 * SpecLoader's cache so that a later load reads the new rows.
 */
package com.ibm.ccd.element.common;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ibm.ccd.element.interfaces.ICacheable;
import com.ibm.ccd.element.interfaces.IMutableNode;
import com.ibm.ccd.element.interfaces.IMutableSpec;
import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.element.interfaces.ISpec;

import common.context.AustinContext;
import common.enum_.gen.BasicTypeEnum;
import common.enum_.gen.CommonAttributesEnum;
import common.enum_.gen.NodeTypeEnum;
import common.enum_.gen.SchemaFacetEnum;
import common.enum_.gen.SpecAttributeEnum;
import common.error.AustinException;
import common.gendb.GenCtgNodNode;
import common.gendb.GenCtgNodNodeTable;
import common.gendb.GenCtgSpcSpecification;
import common.gendb.GenCtgSpcSpecificationTable;

/**
 * A spec: a named tree of attribute nodes of a company, of a spec type (its TYPE attribute), with
 * its other attributes (file type, delimiter, primary key, ...). Read from its current rows by
 * SpecLoader; toDB writes it as a new version (or deletes it).
 */
public class Spec implements IMutableSpec, ICacheable, Serializable
{
    /** toDB mode that deletes the spec. */
    public static final int DELETE = 1;

    /**
     * Transient, so it is not carried through serialization; it supplies the sequences in
     * newNodeId and the database access in toDB.
     */
    private final transient AustinContext ctx;
    /**
     * -1 marks a spec that has never been written; toDB gives it an id from the spec sequence on
     * its first write.
     */
    int id = -1;
    int companyId;
    String name;
    int versionId;
    /**
     * Insertion order is kept, and toDB writes the attribute rows in that order; the spec type and
     * the primary key node id are stored here as well.
     */
    final LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
    /**
     * Null until newNode is given a path of one part, either directly or through ensureRoot.
     */
    SpecNode root;

    public Spec(AustinContext ctx)
    {
        this.ctx = ctx;
    }

    // ------------------------------------------------------------------ ISpec

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    /** The spec type (SpecTypeEnum db name). */
    public String getType()
    {
        return attributes.get(SpecAttributeEnum.TYPE_ENUM.db);
    }

    public int getCompanyId()
    {
        return companyId;
    }

    public int getVersionId()
    {
        return versionId;
    }

    public boolean isLatest()
    {
        // Always true: a Spec object holds only the version it was read as or last wrote.
        return true;
    }

    public String getAttributeValue(String attrName)
    {
        return attributes.get(attrName);
    }

    public SpecNode getRoot()
    {
        return root;
    }

    public INode getINode(String path)
    {
        // Builds the whole path map for a single lookup, so each call costs one walk of the tree.
        return (INode) getPathMap().get(path);
    }

    public INode getINode(int nodeId)
    {
        // A linear search in tree order; an id that no node has gives null, which
        // getPrimaryKeyNode relies on when no key is set.
        for (SpecNode n : getNodes())
        {
            if (n.id == nodeId)
            {
                return n;
            }
        }
        return null;
    }

    public int getNodeIdFromPath(String path)
    {
        INode n = getINode(path);
        return (n == null) ? -1 : n.getId();
    }

    public HashMap getPathMap()
    {
        // When two nodes share a path, the one later in tree order overwrites the earlier one in
        // this map.
        HashMap map = new HashMap();
        for (SpecNode n : getNodes())
        {
            map.put(n.getPath(), n);
        }
        return map;
    }

    /** Every node, the root first, in tree order. */
    public List<SpecNode> getNodes()
    {
        List<SpecNode> list = new ArrayList<SpecNode>();
        if (root != null)
        {
            // With no root the list is empty, so every lookup then finds nothing.
            collect(root, list);
        }
        return list;
    }

    private static void collect(SpecNode n, List<SpecNode> list)
    {
        // Pre-order: the node is added before its children, which gives the root first and each
        // parent before its own subtree.
        list.add(n);
        for (SpecNode c : n.children)
        {
            collect(c, list);
        }
    }

    /**
     * Gives node ids as strings, in tree order, leaving out the root and grouping nodes;
     * EntryPopulator turns them back into ints with StringUtils.checkInt.
     */
    public ArrayList getOrderedAttributeList()
    {
        ArrayList ids = new ArrayList();
        for (SpecNode n : getNodes())
        {
            if (n != root && n.getAttrType() != BasicTypeEnum.GROUPING_ENUM)
            {
                ids.add(Integer.toString(n.id));
            }
        }
        return ids;
    }

    public ArrayList getNodesWithAttributeValue(SchemaFacetEnum facet, String value)
    {
        ArrayList list = new ArrayList();
        for (SpecNode n : getNodes())
        {
            Object v = n.attributes.get(facet.db);
            // A multi-valued facet (a Collection, such as an enumeration) matches when it contains
            // the value; a single value matches when it is equal to it.
            if ((v instanceof Collection && ((Collection) v).contains(value)) || (v != null && v.equals(value)))
            {
                list.add(n);
            }
        }
        return list;
    }

    public int getPrimaryKeyAttribute()
    {
        try
        {
            // A missing key makes parseInt receive null, and a non-numeric value fails to parse;
            // both throw NumberFormatException, which gives -1.
            return Integer.parseInt(attributes.get(CommonAttributesEnum.PRIMARY_KEY_ENUM.db));
        }
        catch (RuntimeException e)
        {
            return -1;
        }
    }

    public INode getPrimaryKeyNode()
    {
        return getINode(getPrimaryKeyAttribute());
    }

    // ------------------------------------------------------------------ IMutableSpec

    public void setName(String name)
    {
        // The root's name is the first part of every node path, so renaming it here moves every
        // path along with the spec name.
        this.name = name;
        if (root != null)
        {
            root.name = name;
        }
    }

    public void setType(String type)
    {
        attributes.put(SpecAttributeEnum.TYPE_ENUM.db, type);
    }

    public void setCompanyId(int companyId)
    {
        this.companyId = companyId;
    }

    public void setAttributeValue(String attrName, String value)
    {
        if (value == null)
        {
            attributes.remove(attrName);
        }
        else
        {
            attributes.put(attrName, value);
        }
    }

    /**
     * A new node at the path: a path of one part is the root (named as the spec), a longer one
     * goes last under the node of its parent path, which must exist.
     */
    public IMutableNode newNode(String path)
    {
        // For example, "S/A/B" splits into the parent path "S/A" and the node name "B"; with no
        // slash, the whole path becomes the root's name.
        int slash = path.lastIndexOf('/');
        String nodeName = path.substring(slash + 1);
        // Every node gets a fresh id from the node sequence, and the spec id it has now, which is
        // -1 until the spec's first toDB.
        SpecNode n = new SpecNode(this, newNodeId(), id, nodeName);
        if (slash < 0)
        {
            n.nodeType = NodeTypeEnum.ROOTNODE_ENUM;
            // A new root takes over the old root's children and re-points their parents to itself,
            // and the old root is dropped.
            n.children.addAll(root == null ? new ArrayList<SpecNode>() : root.children);
            for (SpecNode c : n.children)
            {
                c.parent = n;
            }
            root = n;
            if (name == null)
            {
                name = nodeName;
            }
            return n;
        }
        SpecNode parent = (SpecNode) getPathMap().get(path.substring(0, slash));
        if (parent == null)
        {
            throw new IllegalArgumentException("No node at " + path.substring(0, slash));
        }
        n.parent = parent;
        // The node goes last, and its order is its index; toDB sets order again from the list
        // index anyway.
        n.order = parent.children.size();
        parent.children.add(n);
        return n;
    }

    /** Makes the root node of a new spec, if it has none. */
    public SpecNode ensureRoot()
    {
        if (root == null)
        {
            // Uses the spec name as the root's path, which makes the root through the one-part
            // branch of newNode.
            newNode(name);
        }
        return root;
    }

    public void removeNode(String path)
    {
        SpecNode n = (SpecNode) getPathMap().get(path);
        // The root has no parent, so it is never removed, and a path with no node does nothing.
        if (n != null && n.parent != null)
        {
            // The key node is looked up before the subtree is detached, because once detached it
            // can no longer be found through getNodes.
            SpecNode key = (SpecNode) getPrimaryKeyNode();
            n.parent.children.remove(n);
            n.parent = null;
            // When the removed subtree holds the key node, the primary key attribute is dropped so
            // that it does not name a node gone from the tree.
            if (n.isAncestorOf(key))
            {
                attributes.remove(CommonAttributesEnum.PRIMARY_KEY_ENUM.db);
            }
        }
    }

    /**
     * Shares the top nodes of the sub-spec (and the nodes below them) into this spec under the
     * node at the path; a name already taken there is refused.
     */
    public boolean addSubSpec(Spec subSpec, String path)
    {
        SpecNode parent = (SpecNode) getPathMap().get(path);
        if (parent == null || subSpec.root == null)
        {
            return false;
        }
        // Every name is checked before anything is added, so the sub-spec goes in whole or not at
        // all; for example, sub-spec children A and B under a parent that already has B give false
        // and change nothing.
        for (SpecNode c : subSpec.root.children)
        {
            for (SpecNode sibling : parent.children)
            {
                if (sibling.name.equals(c.name))
                {
                    return false;
                }
            }
        }
        for (SpecNode c : subSpec.root.children)
        {
            SpecNode copy = copyInto(c, parent);
            parent.children.add(copy);
        }
        return true;
    }

    private SpecNode copyInto(SpecNode n, SpecNode parent)
    {
        // The copy keeps the sub-spec's node id and spec id; only the parent link and this owning
        // spec are new.
        SpecNode copy = new SpecNode(this, n.id, n.specId, n.name);
        copy.nodeType = n.nodeType;
        copy.parent = parent;
        for (Iterator it = n.attributes.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            Object v = e.getValue();
            // Collection values are copied into new lists, so editing an enumeration here leaves
            // the sub-spec's own lists unchanged; other values are shared as they are.
            copy.attributes.put(e.getKey(), (v instanceof Collection) ? new ArrayList((Collection) v) : v);
        }
        for (SpecNode c : n.children)
        {
            copy.children.add(copyInto(c, copy));
        }
        return copy;
    }

    private int newNodeId()
    {
        try
        {
            // A database failure here surfaces as an unchecked IllegalStateException, because
            // newNode declares no checked exception.
            return GenCtgNodNodeTable.getSequence(ctx);
        }
        catch (SQLException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes the spec: DELETE closes its current rows (none of a spec in use); any other mode
     * closes them (if any) and writes the spec anew under a new version. Gives the number of objects written (0 if none).
     */
    public int toDB(int mode) throws AustinException
    {
        try
        {
            // The new version number is taken before the mode is checked, so a delete also draws
            // one, which closeVersion then uses.
            int newVersion = GenCtgSpcSpecificationTable.getVersionSequence(ctx);
            if (mode == DELETE)
            {
                // a spec in use stays: its delete writes nothing
                int n = (id < 0 || GenCtgSpcSpecificationTable.isUsed(ctx, id)) ? 0
                    : GenCtgSpcSpecificationTable.closeVersion(ctx, id, newVersion);
                // The cache entry is dropped whether or not anything was closed.
                SpecLoader.getInstance().remove(id);
                return n;
            }
            if (name == null || name.trim().length() == 0)
            {
                throw new AustinException("A spec must have a name");
            }
            // The trimmed name is kept, so the spec name, the name check and the root all use it.
            name = name.trim();
            GenCtgSpcSpecification other = GenCtgSpcSpecificationTable.getByName(ctx, name, companyId);
            // A name is unique within a company; finding the spec's own row under that name is
            // allowed.
            if (other != null && other.getId() != id)
            {
                throw new AustinException("A spec named " + name + " exists already");
            }
            if (id < 0)
            {
                id = GenCtgSpcSpecificationTable.getSequence(ctx);
                for (SpecNode n : getNodes())
                {
                    // Nodes made before the spec had an id carry -1 and are given the new id;
                    // nodes copied from a sub-spec keep their own spec id.
                    if (n.specId < 0)
                    {
                        n.specId = id;
                    }
                }
            }
            else
            {
                // An existing spec first closes its current rows under the new version before the
                // new rows are written.
                GenCtgSpcSpecificationTable.closeVersion(ctx, id, newVersion);
            }
            // Makes a root if there is none and renames it to the spec name, so every written node
            // path starts with the spec name.
            ensureRoot().name = name;
            versionId = newVersion;
            GenCtgSpcSpecification row = new GenCtgSpcSpecification();
            row.setId(id);
            row.setCompanyId(companyId);
            row.setName(name);
            row.setVersionId(newVersion);
            GenCtgSpcSpecificationTable.insertAll(ctx, row);
            for (Map.Entry<String, String> e : attributes.entrySet())
            {
                GenCtgSpcSpecificationTable.insertAttribute(ctx, id, e.getKey(), e.getValue(), newVersion);
            }
            // Starts at 1 for the spec row; each node written adds one, so a root with two own
            // children gives 4.
            int count = 1;
            for (SpecNode n : getNodes())
            {
                // Shared nodes get no node row here, but their links below still get hierarchy
                // rows.
                if (!n.isSharedNode())
                {
                    writeNode(n, newVersion);
                    count++;
                }
                for (int i = 0; i < n.children.size(); i++)
                {
                    SpecNode c = n.children.get(i);
                    // order is reset to the list position, so moves made in memory become the
                    // written order.
                    c.order = i;
                    GenCtgNodNodeTable.insertHierarchy(ctx, id, n.id, c.id, i, newVersion);
                }
            }
            SpecLoader.getInstance().remove(id);
            return count;
        }
        catch (SQLException e)
        {
            throw new AustinException("The spec could not be written", e);
        }
    }

    /**
     * The node row stores the node's full path as its name; a Collection attribute is written as
     * one attribute row for each element, converted through String.valueOf.
     */
    private void writeNode(SpecNode n, int version) throws SQLException
    {
        GenCtgNodNode row = new GenCtgNodNode();
        row.setId(n.id);
        row.setSpecId(id);
        row.setCompanyId(companyId);
        row.setName(n.getPath());
        row.setType(n.nodeType.db);
        row.setVersionId(version);
        GenCtgNodNodeTable.insertAll(ctx, row);
        for (Iterator it = n.attributes.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            if (e.getValue() instanceof Collection)
            {
                for (Object v : (Collection) e.getValue())
                {
                    GenCtgNodNodeTable.insertAttribute(ctx, n.id, (String) e.getKey(), String.valueOf(v), version);
                }
            }
            else
            {
                GenCtgNodNodeTable.insertAttribute(ctx, n.id, (String) e.getKey(), (String) e.getValue(), version);
            }
        }
    }

    public String toString()
    {
        return name;
    }
}
