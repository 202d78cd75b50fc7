/*
 * Keeps a collection's own fields (name, type, description, locales) in an object cached by
 * AttrGroupCache. Its membership lives only in the database and is changed through static methods
 * given the collection id. In agn, each spec has single nodes marked LISTED, or one row on its
 * root node marked ROOT, meaning the whole spec is taken dynamically, plus NOT_INCLUDED rows
 * taking nodes out of such a spec. Each public add or remove first checks through getById that the
 * collection belongs to the context's company, then changes agn. It then calls refresh, which
 * rebuilds agd from agn spec by spec and drops the cached object. No method here commits.
 */
package com.ibm.ccd.element.common;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

import com.ibm.ccd.element.interfaces.IAttrGroup;
import com.ibm.ccd.element.interfaces.ICacheable;

import common.context.AustinContext;
import common.db.String2DProcessor;
import common.enum_.gen.AttributeGroupTypeEnum;
import common.enum_.gen.NodeTypeEnum;
import common.error.AustinException;
import common.gendb.GenCtgAgdAttrGroupDetail;
import common.gendb.GenCtgAgdAttrGroupDetailTable;
import common.gendb.GenCtgAglAttrGroupLocale;
import common.gendb.GenCtgAglAttrGroupLocaleTable;
import common.gendb.GenCtgAgnAttrGroupNode;
import common.gendb.GenCtgAgnAttrGroupNodeTable;
import common.gendb.GenCtgAgrAttrGroup;
import common.gendb.GenCtgAgrAttrGroupTable;
import common.gendb.GenCtgSpcSpecificationTable;
import common.util.Checks;
import common.util.IdName;
import common.util.LocaleUtils;
import common.util.SQLConstJava;

/**
 * An attribute collection: a named group of spec attributes (nodes) of a company, of a type
 * (general, or inheritance for sub spec attributes), restricted to some locales. Its nodes are
 * listed one by one, or come from whole specs taken in dynamically (all the spec's attributes, but
 * those taken out); after each change the nodes it then holds are written to agd.
 */
public class AttrGroup implements IAttrGroup, ICacheable
{
    /**
     * getById hands the object only to a context of this company.
     */
    private final int companyId;
    /**
     * Holds Checks.ATTR_GROUP_ID_DEFAULT_VALUE until save assigns an id from the sequence.
     */
    private int id;
    private String name;
    private AttributeGroupTypeEnum type;
    private String description;
    /**
     * setLocales keeps the given set itself and getLocales returns it, so changes made through it
     * are what save writes.
     */
    private Set locales = new LinkedHashSet();

    public AttrGroup(int companyId, int id, String name, AttributeGroupTypeEnum type, String description)
    {
        this.companyId = companyId;
        this.id = id;
        // A null name or description becomes "", and a null type becomes GENERAL.
        this.name = (name == null) ? "" : name;
        this.type = (type == null) ? AttributeGroupTypeEnum.GENERAL_ENUM : type;
        this.description = (description == null) ? "" : description;
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public AttributeGroupTypeEnum getType()
    {
        return type;
    }

    /** The locales (java.util.Locale) the collection is restricted to; empty for none. */
    public Set getLocales()
    {
        return locales;
    }

    public void setLocales(Set locales)
    {
        this.locales = (locales == null) ? new LinkedHashSet() : locales;
    }

    /** Writes the collection (a new one gets its id) and its locales, in the caller's transaction. */
    public void save(AustinContext ctx) throws AustinException
    {
        try
        {
            GenCtgAgrAttrGroup row;
            // The default id marks a new collection; the sequence id is stored on this object
            // before the insert and kept afterwards.
            if (id == Checks.ATTR_GROUP_ID_DEFAULT_VALUE)
            {
                id = GenCtgAgrAttrGroupTable.getSequence(ctx);
                row = new GenCtgAgrAttrGroup(id, companyId, name, description, type.db);
                GenCtgAgrAttrGroupTable.insert(ctx, row);
            }
            else
            {
                GenCtgAgrAttrGroup old = GenCtgAgrAttrGroupTable.getById(ctx, id);
                // An id of another company is treated like a missing one.
                if (old == null || old.getCompanyId() != companyId)
                {
                    throw new AustinException("No attribute collection " + id);
                }
                // The type of a collection stays what it was made with.
                row = new GenCtgAgrAttrGroup(id, companyId, name, description, old.getType());
                // Resets the field to the stored type, so the object matches the row even if it
                // was built with another type.
                type = AttributeGroupTypeEnum.getEnumFromDbName(old.getType());
                GenCtgAgrAttrGroupTable.update(ctx, row);
            }
            // One version number goes both to close for the current locale rows and to each new
            // locale row; an empty set leaves no new rows.
            int version = GenCtgSpcSpecificationTable.getVersionSequence(ctx);
            GenCtgAglAttrGroupLocaleTable.close(ctx, id, version);
            for (Iterator it = locales.iterator(); it.hasNext();)
            {
                // Each locale is stored as its toString, e.g. en_US, which getLocalesFromDb parses
                // back.
                GenCtgAglAttrGroupLocaleTable.insert(ctx, new GenCtgAglAttrGroupLocale(id, it.next().toString(), version));
            }
            // The cache entry is dropped so the next getById reads the rows again; this object is
            // not put back itself.
            AttrGroupCache.getInstance().remove(id);
        }
        catch (SQLException e)
        {
            throw new AustinException("The attribute collection could not be saved", e);
        }
    }

    /** The company's collection, or null. */
    public static AttrGroup getById(AustinContext ctx, int id) throws AustinException
    {
        // A cache miss reads the row and its current locales and caches the object for any
        // company; the company check below applies to cached and fresh objects alike.
        AttrGroup group = AttrGroupCache.getInstance().get(id);
        if (group == null)
        {
            try
            {
                GenCtgAgrAttrGroup row = GenCtgAgrAttrGroupTable.getById(ctx, id);
                if (row == null)
                {
                    return null;
                }
                group = fromRow(row);
                group.locales = getLocalesFromDb(ctx, id, GenCtgAglAttrGroupLocaleTable.CURRENT_VERSION);
                AttrGroupCache.getInstance().put(group);
            }
            catch (SQLException e)
            {
                throw new AustinException("The attribute collection " + id + " could not be read", e);
            }
        }
        // A collection of another company is reported as null, the same as an unknown id.
        return (group.companyId == ctx.getCompanyId()) ? group : null;
    }

    private static AttrGroup fromRow(GenCtgAgrAttrGroup row)
    {
        return new AttrGroup(row.getCompanyId(), row.getId(), row.getName(),
            AttributeGroupTypeEnum.getEnumFromDbName(row.getType()), row.getDesc());
    }

    /** The id of the company's collection of the name, or Checks.ATTR_GROUP_ID_DEFAULT_VALUE. */
    public static int getIdByName(AustinContext ctx, String name) throws AustinException
    {
        try
        {
            GenCtgAgrAttrGroup row = GenCtgAgrAttrGroupTable.getByName(ctx, ctx.getCompanyId(), name);
            // The default id stands for no collection of that name.
            return (row == null) ? Checks.ATTR_GROUP_ID_DEFAULT_VALUE : row.getId();
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The company's collections (of the type, or all for null), by name. */
    public static AttrGroup[] getAll(AustinContext ctx, AttributeGroupTypeEnum type) throws AustinException
    {
        try
        {
            // A null type passes null to the query, asking for all types.
            GenCtgAgrAttrGroup[] rows = GenCtgAgrAttrGroupTable.getByCompany(ctx, ctx.getCompanyId(), (type == null) ? null : type.db);
            AttrGroup[] groups = new AttrGroup[rows.length];
            for (int i = 0; i < rows.length; i++)
            {
                groups[i] = fromRow(rows[i]);
            }
            return groups;
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The company's collections of the type as IdName, by name. */
    public static AttrGroupList getAllAttrGroupIdNameByType(AustinContext ctx, AttributeGroupTypeEnum type) throws AustinException
    {
        AttrGroup[] groups = getAll(ctx, type);
        AttrGroupList list = new AttrGroupList();
        for (int i = 0; i < groups.length; i++)
        {
            list.add(new IdName(groups[i].getId(), groups[i].getName()));
        }
        return list;
    }

    /**
     * The general collections a user may choose for a container: those of the user's access
     * privilege (its map of collection ids to AttrGroupHolder) that are editable, as IdName by name.
     */
    public static AttrGroupList getAttrGroupsAllowedForUserContainer(AustinContext ctx, Map holders) throws AustinException
    {
        AttrGroupList allowed = new AttrGroupList();
        // Only general collections are considered, whatever the holders contain.
        AttrGroupList all = getAllAttrGroupIdNameByType(ctx, AttributeGroupTypeEnum.GENERAL_ENUM);
        for (int i = 0; i < all.size(); i++)
        {
            IdName group = (IdName) all.get(i);
            // The holders are keyed by the id's decimal text, not by an Integer; a collection with
            // no holder, or a holder that is not editable, is left out.
            AttrGroupHolder holder = (holders == null) ? null : (AttrGroupHolder) holders.get(Integer.toString(group.getId()));
            if (holder != null && holder.isEditable())
            {
                allowed.add(group);
            }
        }
        return allowed;
    }

    /** The company's collections of the ids (Integers or their texts) as IdName, in the order of the ids; unknown ids left out. */
    public static ArrayList getNamesByIds(AustinContext ctx, Collection ids) throws AustinException
    {
        ArrayList names = new ArrayList();
        // Each id is parsed from its trimmed text, so 5 and " 5 " both work; text that is not a
        // number throws NumberFormatException.
        for (Object o : (ids == null) ? new ArrayList() : ids)
        {
            // Lookup through getById, so ids of other companies drop out like unknown ones.
            AttrGroup group = getById(ctx, Integer.parseInt(o.toString().trim()));
            if (group != null)
            {
                names.add(new IdName(group.getId(), group.getName()));
            }
        }
        return names;
    }

    /** The name of the company's collection, or "" if there is none. */
    public static String getNameById(AustinContext ctx, int id) throws AustinException
    {
        AttrGroup group = getById(ctx, id);
        return (group == null) ? "" : group.getName();
    }

    /** The locales (java.util.Locale) of the collection as of the version; empty for none or a new collection. */
    public static Set getLocalesFromDb(AustinContext ctx, int id, int versionId) throws AustinException
    {
        Set result = new LinkedHashSet();
        // A new collection has no rows, so no query is made.
        if (id == Checks.ATTR_GROUP_ID_DEFAULT_VALUE)
        {
            return result;
        }
        try
        {
            StringBuffer csv = new StringBuffer();
            for (GenCtgAglAttrGroupLocale l : GenCtgAglAttrGroupLocaleTable.getByGroup(ctx, id, versionId))
            {
                // The rows are joined into one list such as "en_US,fr_FR". The LinkedHashSet keeps
                // their order and drops repeats.
                csv.append(csv.length() == 0 ? "" : ",").append(l.getLocale());
            }
            result.addAll(LocaleUtils.getLocalesFromCSVLocaleString(csv.toString()));
            return result;
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** Deletes the company's collection with its nodes and locales. */
    public static void delete(AustinContext ctx, int id) throws AustinException
    {
        try
        {
            GenCtgAgrAttrGroup row = GenCtgAgrAttrGroupTable.getById(ctx, id);
            if (row == null || row.getCompanyId() != ctx.getCompanyId())
            {
                throw new AustinException("No attribute collection " + id);
            }
            // Node, detail and locale rows are deleted before the collection row itself.
            GenCtgAgnAttrGroupNodeTable.deleteByGroup(ctx, id);
            GenCtgAgdAttrGroupDetailTable.deleteByGroup(ctx, id);
            GenCtgAglAttrGroupLocaleTable.deleteByGroup(ctx, id);
            GenCtgAgrAttrGroupTable.delete(ctx, id);
            AttrGroupCache.getInstance().remove(id);
        }
        catch (SQLException e)
        {
            throw new AustinException("The attribute collection " + id + " could not be deleted", e);
        }
    }

    /** Adds the selected nodes (a spec without nodes: the whole spec, dynamically). */
    public static void add(AustinContext ctx, int id, StaticAttributeSelection selection) throws AustinException
    {
        check(ctx, id);
        for (Iterator it = selection.getSpecNodeIds().iterator(); it.hasNext();)
        {
            SpecNodeId sn = (SpecNodeId) it.next();
            // A node id of -1 selects the whole spec, taken dynamically.
            if (sn.getNodeId() == -1)
            {
                addSpec(ctx, id, sn.getSpecId());
            }
            else
            {
                addNode(ctx, id, sn);
            }
        }
        // agd is rebuilt once, after all selected changes.
        refresh(ctx, id);
    }

    /** Adds the nodes the search selects; returns the first spec and node added ({-1, -1} for none). */
    public static int[] add(AustinContext ctx, int id, AttributeSelection selection) throws AustinException
    {
        check(ctx, id);
        int[] first = {-1, -1};
        // The spec name and node order are selected so the query can be ordered on them; the first
        // row after ordering gives the reported pair.
        String[][] rows = (String[][]) ctx.getDBContext().newQuery(selection.getNodesQueryStr("spc_id, nod_id, upper(spc_name), noh_order", false))
            .getOrderByQuery(new int[] {2, 3}, true).execute(String2DProcessor.inst());
        for (int i = 0; i < rows.length; i++)
        {
            SpecNodeId sn = new SpecNodeId(Integer.parseInt(rows[i][0]), Integer.parseInt(rows[i][1]));
            addNode(ctx, id, sn);
            if (i == 0)
            {
                // Reported even if addNode changed nothing, because the node already belonged.
                first = new int[] {sn.getSpecId(), sn.getNodeId()};
            }
        }
        refresh(ctx, id);
        return first;
    }

    /** Takes in the specs the search selects, whole and dynamically; returns the first (-1 for none). */
    public static int addDynamicSpecs(AustinContext ctx, int id, AttributeSelection selection) throws AustinException
    {
        check(ctx, id);
        int first = -1;
        String[][] rows = (String[][]) ctx.getDBContext().newQuery(selection.getSpecsQueryStr()).execute(String2DProcessor.inst());
        for (int i = 0; i < rows.length; i++)
        {
            // The spec id is read from the second column of the spec query.
            int specId = Integer.parseInt(rows[i][1]);
            addSpec(ctx, id, specId);
            if (first == -1)
            {
                first = specId;
            }
        }
        refresh(ctx, id);
        return first;
    }

    /** Adds one node (as one listed by the user). */
    public static void add(AustinContext ctx, int id, SpecNodeId node, boolean listed) throws AustinException
    {
        check(ctx, id);
        addNode(ctx, id, node);
        refresh(ctx, id);
    }

    /** Takes the selected nodes out (a spec without nodes: the whole spec). */
    public static void remove(AustinContext ctx, int id, StaticAttributeSelection selection) throws AustinException
    {
        check(ctx, id);
        for (Iterator it = selection.getSpecNodeIds().iterator(); it.hasNext();)
        {
            SpecNodeId sn = (SpecNodeId) it.next();
            if (sn.getNodeId() == -1)
            {
                removeSpec(ctx, id, sn.getSpecId());
            }
            else
            {
                removeNode(ctx, id, sn);
            }
        }
        refresh(ctx, id);
    }

    /** Takes out the nodes (or, for a search of specs only, the whole specs) the search selects. */
    public static void remove(AustinContext ctx, int id, AttributeSelection selection) throws AustinException
    {
        check(ctx, id);
        // A specs-only search removes whole specs, listed and excluded rows alike; any other
        // search removes node by node.
        if (selection.isSpecOnly())
        {
            String[][] rows = (String[][]) ctx.getDBContext().newQuery(selection.getSpecsQueryStr()).execute(String2DProcessor.inst());
            for (int i = 0; i < rows.length; i++)
            {
                removeSpec(ctx, id, Integer.parseInt(rows[i][1]));
            }
        }
        else
        {
            String[][] rows = (String[][]) ctx.getDBContext().newQuery(selection.getNodesQueryStr("spc_id, nod_id", false))
                .execute(String2DProcessor.inst());
            for (int i = 0; i < rows.length; i++)
            {
                removeNode(ctx, id, new SpecNodeId(Integer.parseInt(rows[i][0]), Integer.parseInt(rows[i][1])));
            }
        }
        refresh(ctx, id);
    }

    /** Takes one node out. */
    public static void remove(AustinContext ctx, int id, SpecNodeId node, boolean listed) throws AustinException
    {
        check(ctx, id);
        removeNode(ctx, id, node);
        refresh(ctx, id);
    }

    /** The company's collection must exist. */
    private static void check(AustinContext ctx, int id) throws AustinException
    {
        // Goes through getById, so an id of another company fails like an unknown one.
        if (getById(ctx, id) == null)
        {
            throw new AustinException("No attribute collection " + id);
        }
    }

    private static String included(AustinContext ctx, int id, int specId, int nodeId) throws SQLException
    {
        // Scans the spec's rows for the node and returns its marker (LISTED, ROOT or
        // NOT_INCLUDED), or null when the node has no row.
        for (GenCtgAgnAttrGroupNode n : GenCtgAgnAttrGroupNodeTable.getByGroupAndSpec(ctx, id, specId))
        {
            if (n.getNodeId() == nodeId)
            {
                return n.getIncluded();
            }
        }
        return null;
    }

    private static boolean isDynamic(AustinContext ctx, int id, int specId) throws SQLException
    {
        for (GenCtgAgnAttrGroupNode n : GenCtgAgnAttrGroupNodeTable.getByGroupAndSpec(ctx, id, specId))
        {
            // A spec counts as taken whole as soon as any of its rows carries ROOT.
            if (GenCtgAgnAttrGroupNodeTable.ROOT.equals(n.getIncluded()))
            {
                return true;
            }
        }
        return false;
    }

    private static void addNode(AustinContext ctx, int id, SpecNodeId sn) throws AustinException
    {
        try
        {
            // The node's marker is read before the spec's mode is checked; in a whole spec every
            // node already belongs unless it carries NOT_INCLUDED.
            String now = included(ctx, id, sn.getSpecId(), sn.getNodeId());
            if (isDynamic(ctx, id, sn.getSpecId()))
            {
                // Part of the whole spec again.
                if (GenCtgAgnAttrGroupNodeTable.NOT_INCLUDED.equals(now))
                {
                    GenCtgAgnAttrGroupNodeTable.delete(ctx, id, sn.getSpecId(), sn.getNodeId());
                }
            }
            else if (now == null)
            {
                // In a spec not taken whole, a node joins as LISTED only if it has no row yet, so
                // adding it twice leaves one row.
                GenCtgAgnAttrGroupNodeTable.insert(ctx, new GenCtgAgnAttrGroupNode(id, sn.getSpecId(), sn.getNodeId(),
                    GenCtgAgnAttrGroupNodeTable.LISTED, GenCtgSpcSpecificationTable.getVersionSequence(ctx)));
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    private static void removeNode(AustinContext ctx, int id, SpecNodeId sn) throws AustinException
    {
        try
        {
            if (isDynamic(ctx, id, sn.getSpecId()))
            {
                // In a whole spec, removal writes a NOT_INCLUDED row unless the node already has
                // one. The root node itself carries ROOT, so removing it alone changes nothing.
                if (included(ctx, id, sn.getSpecId(), sn.getNodeId()) == null)
                {
                    GenCtgAgnAttrGroupNodeTable.insert(ctx, new GenCtgAgnAttrGroupNode(id, sn.getSpecId(), sn.getNodeId(),
                        GenCtgAgnAttrGroupNodeTable.NOT_INCLUDED, GenCtgSpcSpecificationTable.getVersionSequence(ctx)));
                }
            }
            else
            {
                // In a spec not taken whole, the node's row is deleted; a node without a row
                // changes nothing.
                GenCtgAgnAttrGroupNodeTable.delete(ctx, id, sn.getSpecId(), sn.getNodeId());
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The whole spec, dynamically: its rows give way to one on its root node. */
    private static void addSpec(AustinContext ctx, int id, int specId) throws AustinException
    {
        try
        {
            // Finds the spec's ROOTNODE row with that nod_next_version_id; specId is an int, so
            // the query text holds only digits there.
            String[][] root = ctx.getDBContext().executeQuery("select nod_id from nod where nod_spec_id = " + specId
                + " and nod_type = '" + NodeTypeEnum.ROOTNODE_ENUM.db + "' and nod_next_version_id = 999999999");
            if (root.length == 0)
            {
                // An unknown spec throws before any agn row is touched.
                throw new AustinException("No spec " + specId);
            }
            // Every earlier row of the spec, listed or excluded, gives way to the single ROOT row,
            // so taking a spec whole again clears its exclusions.
            GenCtgAgnAttrGroupNodeTable.deleteBySpec(ctx, id, specId);
            GenCtgAgnAttrGroupNodeTable.insert(ctx, new GenCtgAgnAttrGroupNode(id, specId, Integer.parseInt(root[0][0]),
                GenCtgAgnAttrGroupNodeTable.ROOT, GenCtgSpcSpecificationTable.getVersionSequence(ctx)));
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    private static void removeSpec(AustinContext ctx, int id, int specId) throws AustinException
    {
        try
        {
            // Removes every row of the spec, whether it was taken whole or node by node.
            GenCtgAgnAttrGroupNodeTable.deleteBySpec(ctx, id, specId);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** Writes to agd the nodes the collection now holds. */
    private static void refresh(AustinContext ctx, int id) throws AustinException
    {
        try
        {
            // agd is rebuilt from scratch: all its rows for the collection go, then each spec with
            // agn rows is filled again.
            GenCtgAgdAttrGroupDetailTable.deleteByGroup(ctx, id);
            // The TreeSet visits each spec once, in ascending id order.
            Set specs = new TreeSet();
            for (GenCtgAgnAttrGroupNode n : GenCtgAgnAttrGroupNodeTable.getByGroup(ctx, id))
            {
                specs.add(Integer.valueOf(n.getSpecId()));
            }
            for (Iterator it = specs.iterator(); it.hasNext();)
            {
                int specId = ((Integer) it.next()).intValue();
                // SQLConstJava's query is given the spec, the collection, the current version and
                // the NOT_INCLUDED marker; the second column of each row is taken as the node id.
                String[][] nodes = (String[][]) ctx.getDBContext().newQuery(SQLConstJava.attributeGroupServerGetAttrsForSpecQuery(specId, id,
                    GenCtgAgnAttrGroupNodeTable.CURRENT_VERSION, GenCtgAgnAttrGroupNodeTable.NOT_INCLUDED)).execute(String2DProcessor.inst());
                for (int i = 0; i < nodes.length; i++)
                {
                    GenCtgAgdAttrGroupDetailTable.insert(ctx, new GenCtgAgdAttrGroupDetail(id, specId, Integer.parseInt(nodes[i][1])));
                }
            }
            // Dropped from the cache so a later getById reads the collection again.
            AttrGroupCache.getInstance().remove(id);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }
}
