package com.ibm.ccd.element.common;

import java.sql.SQLException;
import java.util.HashMap;

import com.ibm.ccd.element.interfaces.ICacheable;

import common.context.AustinContext;
import common.enum_.gen.NodeTypeEnum;
import common.error.AustinException;
import common.gendb.GenCtgNodNode;
import common.gendb.GenCtgNodNodeTable;
import common.gendb.GenCtgSpcSpecification;
import common.gendb.GenCtgSpcSpecificationTable;

/**
 * Reads specs from their current rows, and keeps the specs read (the spec cache, with its
 * figures): a spec written or deleted leaves the cache.
 */
public class SpecLoader extends ObjectCache<Spec>
{
    /** How many specs the cache holds; the least recently read one leaves first. */
    public static final int CACHE_SIZE = 200;

    private static final SpecLoader INSTANCE = new SpecLoader();

    private SpecLoader()
    {
        super(CACHE_SIZE);
    }

    public static SpecLoader getInstance()
    {
        return INSTANCE;
    }

    /** The spec as cached (read it if needed), or null if there is none. */
    public synchronized Spec getSpec(AustinContext ctx, int specId) throws AustinException
    {
        Spec s = cached(specId);
        if (s != null)
        {
            return s;
        }
        s = load(ctx, specId);
        if (s != null)
        {
            put(specId, s);
        }
        return s;
    }

    /**
     * Reads the current version id of each cached spec before a page works with them: a spec
     * saved at a newer version since it was cached (in another session) leaves the cache, so the
     * page reads it anew; one no longer there leaves it too.
     */
    public static void preFetchCachedSpecCurrentVersionIds(AustinContext ctx) throws AustinException
    {
        SpecLoader loader = getInstance();
        ICacheable[] cached = loader.getCachedObjects();
        try
        {
            for (int i = 0; i < cached.length; i++)
            {
                Spec spec = (Spec) cached[i];
                GenCtgSpcSpecification row = GenCtgSpcSpecificationTable.getById(ctx, spec.getId());
                if (row == null || row.getVersionId() != spec.getVersionId())
                {
                    loader.remove(spec.getId());
                }
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** A fresh copy of the spec read from the database, to change, or null. */
    public Spec load(AustinContext ctx, int specId) throws AustinException
    {
        try
        {
            GenCtgSpcSpecification row = GenCtgSpcSpecificationTable.getById(ctx, specId);
            if (row == null)
            {
                return null;
            }
            Spec spec = new Spec(ctx);
            spec.id = row.getId();
            spec.companyId = row.getCompanyId();
            spec.name = row.getName();
            spec.versionId = row.getVersionId();
            for (String[] a : GenCtgSpcSpecificationTable.getAttributes(ctx, specId))
            {
                spec.attributes.put(a[0], a[1]);
            }
            HashMap<Integer, SpecNode> nodes = new HashMap<Integer, SpecNode>();
            for (GenCtgNodNode n : GenCtgNodNodeTable.getBySpec(ctx, specId))
            {
                String path = n.getName();
                SpecNode node = new SpecNode(spec, n.getId(), n.getSpecId(), path.substring(path.lastIndexOf('/') + 1));
                node.nodeType = NodeTypeEnum.ROOTNODE_ENUM.db.equals(n.getType()) ? NodeTypeEnum.ROOTNODE_ENUM : NodeTypeEnum.TYPE_ENUM;
                nodes.put(Integer.valueOf(n.getId()), node);
                if (n.getSpecId() == specId && node.nodeType == NodeTypeEnum.ROOTNODE_ENUM)
                {
                    spec.root = node;
                    node.name = spec.name;
                }
            }
            for (String[] a : GenCtgNodNodeTable.getAttributesBySpec(ctx, specId))
            {
                SpecNode node = nodes.get(Integer.valueOf(a[0]));
                if (node == null)
                {
                    continue;
                }
                if (SpecNode.isMultiValued(a[1]))
                {
                    node.addToAttributeValues(a[1], a[2]);
                }
                else
                {
                    node.attributes.put(a[1], a[2]);
                }
            }
            for (int[] h : GenCtgNodNodeTable.getHierarchy(ctx, specId))
            {
                SpecNode parent = nodes.get(Integer.valueOf(h[0]));
                SpecNode child = nodes.get(Integer.valueOf(h[1]));
                if (parent != null && child != null)
                {
                    child.parent = parent;
                    child.order = parent.children.size();
                    parent.children.add(child);
                }
            }
            return spec;
        }
        catch (SQLException e)
        {
            throw new AustinException("The spec " + specId + " could not be read", e);
        }
    }
}
