package com.ibm.ccd.content.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;

import com.ibm.ccd.element.interfaces.IContainer;
import com.ibm.ccd.element.interfaces.INamed;
import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.element.interfaces.ISpec;
import com.ibm.ccd.element.interfaces.ISpecDriven;
import com.ibm.ccd.element.interfaces.ITrigoObject;
import com.ibm.ccd.element.interfaces.IUnique;
import com.ibm.ccd.element.interfaces.IVersioned;

import common.context.AustinContext;
import common.enum_.gen.CategoryTreeAttributeEnum;
import common.enum_.gen.ContainerTypeEnum;
import common.enum_.gen.ScriptContextEnum;
import common.enum_.gen.ContainerAttributeEnum;
import common.util.StringUtils;

/**
 * What a catalog and a hierarchy share: id, company, name, access control group, spec, display
 * attribute, the version it was read at and its attributes (names with lists of values).
 */
public abstract class Container implements IContainer, INamed, IUnique, IVersioned, ISpecDriven, ITrigoObject
{
    /** The version id of the current rows. */
    public static final int LATEST = 999999999;

    /** The attribute that says whether items may only be on leaf categories. */
    static final String ITEMS_ONLY_ON_LEAVES = "ITEMS_ONLY_ON_LEAVES";

    protected final transient AustinContext ctx;
    protected int id = -1;
    protected int companyId;
    protected String name;
    protected int objectGroupId = -1;
    protected transient ISpec spec;
    protected int specId = -1;
    protected int displayAttrId = -1;
    protected int versionId = LATEST;
    protected LinkedHashMap attributes = new LinkedHashMap();

    protected Container(AustinContext ctx)
    {
        this.ctx = ctx;
        this.companyId = ctx.getCompanyId();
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

    public int getObjectGroupId()
    {
        return objectGroupId;
    }

    public void setObjectGroupId(int objectGroupId)
    {
        this.objectGroupId = objectGroupId;
    }

    public int getVersionId()
    {
        return versionId;
    }

    public boolean isLatest()
    {
        return versionId == LATEST;
    }

    public ISpec getSpec()
    {
        if (spec == null && specId > 0)
        {
            try
            {
                spec = ctx.getCatalogMgr().getSpecById(specId);
            }
            catch (common.error.AustinException e)
            {
                return null;
            }
        }
        return spec;
    }

    public void setSpec(ISpec spec)
    {
        this.spec = spec;
        this.specId = (spec == null) ? -1 : spec.getId();
    }

    /** The display attribute; the spec's primary key where none is set. */
    public INode getDisplayAttribute()
    {
        ISpec s = getSpec();
        if (s == null)
        {
            return null;
        }
        INode node = (displayAttrId > 0) ? s.getINode(displayAttrId) : null;
        return (node != null) ? node : s.getPrimaryKeyNode();
    }

    public void setDisplayAttribute(INode node)
    {
        displayAttrId = (node == null) ? -1 : node.getId();
    }

    public void setDisplayAttributeId(String nodeId)
    {
        displayAttrId = StringUtils.checkInt(nodeId, -1);
    }

    public ArrayList getAttributeValues(String name)
    {
        ArrayList values = (ArrayList) attributes.get(name);
        return (values == null) ? new ArrayList() : values;
    }

    public HashMap getAttributes()
    {
        return new HashMap(attributes);
    }

    /** The attributes the program sets itself (scripts, inheritance, ...), not the user's own. */
    public boolean isSystemAttribute(String name)
    {
        return ContainerAttributeEnum.getEnumFromDbName(name) != null || CategoryTreeAttributeEnum.INHERITANCE_ON_ENUM.db.equals(name)
            || ITEMS_ONLY_ON_LEAVES.equals(name);
    }

    /** Whether the catalog or hierarchy is a collaboration area's own container (holding the entries checked out into it). */
    public boolean isCollaborationArea()
    {
        try
        {
            common.gendb.GenWflCoaCollaborationArea[] rows =
                common.gendb.GenWflCoaCollaborationAreaTable.getByContainer(ctx, getContainerType().db, getId());
            for (int i = 0; i < rows.length; i++)
            {
                if (rows[i].getContainerId() == getId())
                {
                    return true;
                }
            }
            return false;
        }
        catch (java.sql.SQLException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** The names of the scripts set as its script attributes. */
    public String[] getScriptNames()
    {
        ArrayList names = new ArrayList();
        for (Iterator it = attributes.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            String key = (String) e.getKey();
            if (key.endsWith("SCRIPT") || key.endsWith("SCRIPT_NAME"))
            {
                names.addAll((ArrayList) e.getValue());
            }
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    public void addToAttributeValues(String name, String value)
    {
        ArrayList values = (ArrayList) attributes.get(name);
        if (values == null)
        {
            values = new ArrayList();
            attributes.put(name, values);
        }
        values.add(value);
    }

    public void deleteAttribute(String name)
    {
        attributes.remove(name);
    }

    public void setAttributeValue(String name, String value)
    {
        attributes.remove(name);
        if (!StringUtils.isEmpty(value))
        {
            addToAttributeValues(name, value);
        }
    }

    /** The first value of the attribute, or null. */
    public String getAttributeValue(String name)
    {
        ArrayList values = (ArrayList) attributes.get(name);
        return (values == null || values.isEmpty()) ? null : (String) values.get(0);
    }

    public ContainerTypeEnum getTypeEnum()
    {
        return getContainerType();
    }

    /** The spec's nodes, attributes and groupings, in tree order. */
    public List getOrderedPrimaryAttributeAndGroupingNodes()
    {
        ISpec s = getSpec();
        return (s instanceof com.ibm.ccd.element.common.Spec) ? new ArrayList(((com.ibm.ccd.element.common.Spec) s).getNodes())
            : new ArrayList();
    }

    /** None: catalogs and hierarchies here have no secondary specs. */
    public List getOrderedSecondaryAttributeAndGroupingNodes()
    {
        return new ArrayList();
    }

    /** The collaboration areas built on the catalog or hierarchy (as their source or their own container), by name. */
    public com.ibm.ccd.workflow.interfaces.ICollaborationArea[] getCollaborationAreas()
    {
        try
        {
            common.gendb.GenWflCoaCollaborationArea[] rows =
                common.gendb.GenWflCoaCollaborationAreaTable.getByContainer(ctx, getContainerType().db, getId());
            java.util.ArrayList areas = new java.util.ArrayList();
            for (int i = 0; i < rows.length; i++)
            {
                Object area = ctx.getWorkflowMgr().getCollaborationAreaById(rows[i].getId());
                if (area != null)
                {
                    areas.add(area);
                }
            }
            return (com.ibm.ccd.workflow.interfaces.ICollaborationArea[]) areas.toArray(
                new com.ibm.ccd.workflow.interfaces.ICollaborationArea[0]);
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** Scripts reach a catalog or hierarchy as their "ctg". */
    public ScriptContextEnum getScriptContextType()
    {
        return ScriptContextEnum.CTG_ENUM;
    }

    /** The context the container was read with. */
    public AustinContext getContext()
    {
        return ctx;
    }
}
