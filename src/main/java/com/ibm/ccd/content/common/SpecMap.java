package com.ibm.ccd.content.common;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import com.ibm.ccd.content.interfaces.ISpecMap;
import com.ibm.ccd.element.common.CategorySpecAttrib;
import com.ibm.ccd.element.common.SpecNode;
import com.ibm.ccd.element.interfaces.INamed;
import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.element.interfaces.ISpec;
import com.ibm.ccd.element.interfaces.ISpecDriven;
import com.ibm.ccd.element.interfaces.IUnique;

import common.context.AustinContext;
import common.enum_.gen.SpecMapType;
import common.error.AustinException;
import common.gendb.GenCtgSmeSpecMapEntry;
import common.gendb.GenCtgSmpSpecMap;
import common.gendb.GenCtgSmpSpecMapTable;
import common.jspTools.TableBean;
import common.util.StringUtils;

/**
 * A spec map of the company (tctg_smp_spec_map) with its mappings, one per destination node
 * (tctg_sme_spec_map_entry). A new map has id -1 until toDB(0) stores it.
 */
public class SpecMap implements ISpecMap, INamed, IUnique, Serializable
{
    private final transient AustinContext ctx;
    private int id = -1;
    private String name = "";
    private final SpecMapType type;
    private final ISpecDriven src;
    private final ISpecDriven dst;
    /** The mappings by destination node id. */
    private final Map<Integer, GenCtgSmeSpecMapEntry> mappings = new LinkedHashMap<Integer, GenCtgSmeSpecMapEntry>();

    /** A new map of the type between the objects (specs or catalogs). */
    public SpecMap(AustinContext ctx, SpecMapType type, Object src, Object dst)
    {
        this.ctx = ctx;
        this.type = type;
        this.src = wrap(src);
        this.dst = wrap(dst);
    }

    /** The stored map of the id, or null. */
    static SpecMap load(AustinContext ctx, int id) throws AustinException
    {
        try
        {
            GenCtgSmpSpecMap row = GenCtgSmpSpecMapTable.getById(ctx, id);
            if (row == null || row.getCompanyId() != ctx.getCompanyId())
            {
                return null;
            }
            SpecMapType type = SpecMapType.getEnumFromDbName(row.getType());
            SpecMap map = new SpecMap(ctx, type, object(ctx, row.getSrcObjectId(), isSrcCatalog(type)),
                object(ctx, row.getDstObjectId(), isDstCatalog(type)));
            map.id = row.getId();
            map.name = row.getName();
            for (GenCtgSmeSpecMapEntry entry : GenCtgSmpSpecMapTable.getEntries(ctx, id))
            {
                map.mappings.put(Integer.valueOf(entry.getDstNodeId()), entry);
            }
            return map;
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** Whether the source of maps of the type is a catalog (else a spec). */
    static boolean isSrcCatalog(SpecMapType type)
    {
        return type == SpecMapType.CATALOG_MARKET_SPEC_MAP_ENUM || type == SpecMapType.CATALOG_CATALOG_MAP_ENUM;
    }

    /** Whether the destination of maps of the type is a catalog (else a spec). */
    static boolean isDstCatalog(SpecMapType type)
    {
        return type == SpecMapType.FILE_SPEC_CATALOG_MAP_ENUM || type == SpecMapType.CATALOG_CATALOG_MAP_ENUM;
    }

    /** The spec or catalog of the id. */
    private static Object object(AustinContext ctx, int id, boolean catalog) throws AustinException
    {
        return catalog ? null : ctx.getCatalogMgr().getSpecById(id);
    }

    private static ISpecDriven wrap(Object o)
    {
        if (o instanceof ISpec)
        {
            return new SpecObject((ISpec) o);
        }
        return (ISpecDriven) o;
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /** The type's stored name. */
    public String getType()
    {
        return type.db;
    }

    public SpecMapType getMapType()
    {
        return type;
    }

    public ISpecDriven getSrcObject()
    {
        return src;
    }

    public ISpecDriven getDstObject()
    {
        return dst;
    }

    public void addMapping(int srcObjectId, int srcNodeId, int dstObjectId, int dstNodeId, String script)
    {
        Integer key = Integer.valueOf(dstNodeId);
        if (srcNodeId < 0)
        {
            mappings.remove(key);
            return;
        }
        String s = (script == null || script.trim().length() == 0) ? null : script;
        mappings.put(key, new GenCtgSmeSpecMapEntry(id, srcObjectId, srcNodeId, dstObjectId, dstNodeId, s));
    }

    /** The mapping onto the destination node, or null. */
    public GenCtgSmeSpecMapEntry getMapping(int dstNodeId)
    {
        return mappings.get(Integer.valueOf(dstNodeId));
    }

    public int toDB(int action) throws AustinException
    {
        try
        {
            switch (action)
            {
                case 0:
                    if (GenCtgSmpSpecMapTable.getByName(ctx, ctx.getCompanyId(), name) != null)
                    {
                        return 0;
                    }
                    id = GenCtgSmpSpecMapTable.getSequence(ctx);
                    int rows = GenCtgSmpSpecMapTable.insert(ctx, new GenCtgSmpSpecMap(id, ctx.getCompanyId(), name, type.db,
                        ((IUnique) src).getId(), ((IUnique) dst).getId()));
                    writeMappings();
                    return rows;
                case 1:
                    return GenCtgSmpSpecMapTable.delete(ctx, id);
                case 2:
                    GenCtgSmpSpecMapTable.deleteEntries(ctx, id);
                    writeMappings();
                    return GenCtgSmpSpecMapTable.updateName(ctx, id, name);
                default:
                    throw new AustinException("Unknown spec map action " + action);
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    private void writeMappings() throws SQLException
    {
        for (GenCtgSmeSpecMapEntry e : mappings.values())
        {
            GenCtgSmpSpecMapTable.insertEntry(ctx, new GenCtgSmeSpecMapEntry(id, e.getSrcObjectId(), e.getSrcNodeId(),
                e.getDstObjectId(), e.getDstNodeId(), e.getScript()));
        }
    }

    public ArrayList<CategorySpecAttrib> getOrderedSrcObjectNodes(boolean attributesOnly)
    {
        return orderedNodes(src, isSrcCatalog(type), attributesOnly);
    }

    public ArrayList<CategorySpecAttrib> getOrderedDstObjectNodes(boolean attributesOnly)
    {
        return orderedNodes(dst, isDstCatalog(type), attributesOnly);
    }

    /** The attributes of the object's spec in order: "-1|spec id|node id" of a spec, "catalog id|-1|node id" of a catalog. */
    private static ArrayList<CategorySpecAttrib> orderedNodes(ISpecDriven object, boolean catalog, boolean attributesOnly)
    {
        ArrayList<CategorySpecAttrib> nodes = new ArrayList<CategorySpecAttrib>();
        ISpec spec = (object == null) ? null : object.getSpec();
        if (spec == null)
        {
            return nodes;
        }
        int ctgId = catalog ? ((IUnique) object).getId() : -1;
        ArrayList<SpecNode> ordered = new ArrayList<SpecNode>();
        for (Object id : spec.getOrderedAttributeList())
        {
            ordered.add((SpecNode) spec.getINode(Integer.parseInt(id.toString())));
        }
        if (!attributesOnly)
        {
            TreeMap<String, SpecNode> rest = new TreeMap<String, SpecNode>();
            for (Object n : spec.getPathMap().values())
            {
                if (!ordered.contains(n) && ((SpecNode) n).getParent() != null)
                {
                    rest.put(((SpecNode) n).getPath(), (SpecNode) n);
                }
            }
            ordered.addAll(rest.values());
        }
        for (SpecNode n : ordered)
        {
            nodes.add(new CategorySpecAttrib(ctgId, -1, spec.getId(), n));
        }
        return nodes;
    }

    public void displayAddModTable(TableBean table, String formName, boolean viewOnly, ArrayList<CategorySpecAttrib> addedAttribs,
        boolean showDestinationAttributeInput)
    {
        ArrayList<CategorySpecAttrib> sources = getOrderedSrcObjectNodes(true);
        ArrayList<CategorySpecAttrib> destinations = getOrderedDstObjectNodes(true);
        if (addedAttribs != null)
        {
            destinations.addAll(addedAttribs);
        }
        ISpec dstSpec = (dst == null) ? null : dst.getSpec();
        boolean srcCtg = isSrcCatalog(type);
        for (CategorySpecAttrib d : destinations)
        {
            INode dstNode = (dstSpec == null) ? null : dstSpec.getINode(d.getId());
            if (dstNode == null)
            {
                continue;
            }
            GenCtgSmeSpecMapEntry m = getMapping(d.getId());
            String field = "ita_" + d.getId();
            String source;
            String script = (m == null) ? "" : StringUtils.checkString(m.getScript(), "");
            if (viewOnly)
            {
                source = "-";
                for (CategorySpecAttrib s : sources)
                {
                    if (m != null && s.getId() == m.getSrcNodeId())
                    {
                        source = StringUtils.escapeForHTML(s.getDisplayAttributeName());
                    }
                }
                script = StringUtils.escapeForHTML(script);
            }
            else
            {
                StringBuffer sb = new StringBuffer("<select class=form name='").append(field).append("'><option value='-'></option>");
                for (CategorySpecAttrib s : sources)
                {
                    String value = srcCtg ? s.getCtgId() + "|-1|" + s.getId() : "-1|" + s.getSpecId() + "|" + s.getId();
                    sb.append("<option value='").append(value).append("'")
                        .append((m != null && m.getSrcNodeId() == s.getId()) ? " selected" : "").append(">")
                        .append(StringUtils.escapeForHTML(s.getDisplayAttributeName())).append("</option>");
                }
                source = sb.append("</select>").toString();
                script = "<input class=form type=text size=30 name='" + field + "_script' value=\"" + StringUtils.escapeForHTML(script) + "\">";
            }
            table.addRow(new String[] {source, script, "&rarr;", StringUtils.escapeForHTML(dstNode.getPath()),
                (dstNode.getAttrType() == null) ? "" : dstNode.getAttrType().toString(ctx)});
        }
    }

    /** addAttribute, which the control adding a destination attribute calls: posts the map's form to add it. */
    public String displayJS()
    {
        return "<script language=\"JavaScript\">\n"
            + "function addAttribute(ctrl)\n{\n"
            + "    var f = document.spec_map_form;\n"
            + "    f.doit.value = 'add_destination';\n"
            + "    f.submit();\n"
            + "}\n"
            + "</script>\n";
    }

    /** A spec as the source or destination of a map: its name and id, driven by itself. */
    public static class SpecObject implements ISpecDriven, INamed, IUnique, Serializable
    {
        private final ISpec spec;

        public SpecObject(ISpec spec)
        {
            this.spec = spec;
        }

        public ISpec getSpec()
        {
            return spec;
        }

        public String getName()
        {
            return spec.getName();
        }

        public String getType()
        {
            return spec.getType();
        }

        public int getId()
        {
            return spec.getId();
        }
    }
}
