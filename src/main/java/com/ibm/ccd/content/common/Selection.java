package com.ibm.ccd.content.common;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.IDynamicSelection;
import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.element.interfaces.ITrigoObjectSet;

import common.context.AustinContext;
import common.enum_.gen.SelectionTypeEnum;
import common.error.AustinException;
import common.gendb.GenCtgItmItem;
import common.gendb.GenCtgItmItemTable;
import common.gendb.GenCtgSelSelection;
import common.gendb.GenCtgSelSelectionTable;
import common.util.Checks;

/**
 * A stored selection of a catalog's items by rule (tctg_sel_selection of type DYNAMICSELECTION).
 * The rule is one or more conditions joined by "and", each "[attribute path] op 'value'" with op
 * one of =, !=, <, <=, >, >= (numbers compared as numbers), like or not like (% any text; a quote
 * in the value is written twice); an item is selected when it meets them all.
 */
public class Selection implements IDynamicSelection, Serializable
{
    private static final Pattern CONDITION = Pattern.compile("\\s*\\[([^\\]]+)\\]\\s*(!=|<=|>=|=|<|>|not\\s+like|like)\\s*'((?:[^']|'')*)'\\s*",
        Pattern.CASE_INSENSITIVE);

    protected final transient AustinContext ctx;
    protected final ICatalog catalog;
    protected int id;
    protected String name = "";
    protected String rule = "";
    protected int objectGroupId = -1;

    /** The selection of the id (SELECTION_ID_DEFAULT_VALUE: none yet) on the catalog. */
    public Selection(AustinContext ctx, ICatalog catalog, int id)
    {
        this.ctx = ctx;
        this.catalog = catalog;
        this.id = id;
    }

    /** A new selection of the catalog by the rule, not yet stored. */
    public Selection(AustinContext ctx, ICatalog catalog, String name, String rule)
    {
        this(ctx, catalog, GenCtgSelSelectionTable.SELECTION_ID_DEFAULT_VALUE);
        this.name = (name == null) ? "" : name;
        this.rule = (rule == null) ? "" : rule;
    }

    /** The stored selection of the row on the catalog. */
    Selection(AustinContext ctx, ICatalog catalog, GenCtgSelSelection row)
    {
        this(ctx, catalog, row.getName(), row.getRule());
        this.id = row.getSelectionId();
        this.objectGroupId = row.getObjectGroupId();
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public ICatalog getCatalog()
    {
        return catalog;
    }

    public int getObjectGroupId()
    {
        return objectGroupId;
    }

    public void setObjectGroupId(int objectGroupId)
    {
        this.objectGroupId = objectGroupId;
    }

    public String getRule()
    {
        return rule;
    }

    public int validate() throws AustinException
    {
        String[][] conditions = parse();
        return (conditions == null) ? -1 : select(conditions).size();
    }

    /** Its items: the catalog's items that meet the rule (all of them where the rule is empty, as a new selection's is). */
    public ITrigoObjectSet getItemSet(boolean latest) throws AustinException
    {
        String[][] conditions = (rule == null || rule.trim().length() == 0) ? new String[0][] : parse();
        if (conditions == null)
        {
            throw new AustinException("Invalid selection rule: " + rule);
        }
        return new ItemSet(ctx, catalog, select(conditions), latest);
    }

    public void save() throws AustinException
    {
        try
        {
            GenCtgSelSelection stored = Checks.isSelectionIdValid(id) ? GenCtgSelSelectionTable.getById(ctx, ctx.getCompanyId(), id) : null;
            if (objectGroupId == -1)
            {
                // no access control group chosen: a stored selection keeps its own, a new one takes the user's default
                objectGroupId = (stored != null) ? stored.getObjectGroupId() : ctx.getSecurityContext().getDefaultObjectGroupId();
            }
            GenCtgSelSelection row = new GenCtgSelSelection(ctx.getCompanyId(), catalog.getId(), catalog.getVersionId(), name, id,
                SelectionTypeEnum.DYNAMICSELECTION_ENUM.db, -1, "N", objectGroupId);
            row.setRule(rule);
            if (stored != null)
            {
                GenCtgSelSelectionTable.update(ctx, row);
            }
            else
            {
                id = GenCtgSelSelectionTable.nextId(ctx);
                row.setSelectionId(id);
                GenCtgSelSelectionTable.insert(ctx, row);
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    public void delete(boolean force) throws AustinException
    {
        try
        {
            GenCtgSelSelectionTable.delete(ctx, ctx.getCompanyId(), id);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The rule's conditions [path, op, value], or null when the rule cannot be read. */
    private String[][] parse()
    {
        if (rule == null || rule.trim().length() == 0)
        {
            return null;
        }
        String[] parts = rule.trim().split("(?i)(?<=')\\s+and\\s+(?=\\[)");
        String[][] conditions = new String[parts.length][];
        for (int i = 0; i < parts.length; i++)
        {
            Matcher m = CONDITION.matcher(parts[i]);
            if (!m.matches())
            {
                return null;
            }
            conditions[i] = new String[] {m.group(1).trim(), m.group(2).toLowerCase().replaceAll("\\s+", " "), m.group(3).replace("''", "'")};
        }
        return conditions;
    }

    /** The catalog's items (at its version) that meet all the conditions. */
    private ArrayList select(String[][] conditions) throws AustinException
    {
        ArrayList items = new ArrayList();
        try
        {
            GenCtgItmItem[] rows = GenCtgItmItemTable.getByCatalogVersion(ctx, catalog.getId(), catalog.getVersionId());
            for (int i = 0; i < rows.length; i++)
            {
                Item item = new Item(ctx, rows[i], catalog.getVersionId());
                boolean meets = true;
                for (int c = 0; c < conditions.length && meets; c++)
                {
                    meets = meets(valueOf(item, conditions[c][0]), conditions[c][1], conditions[c][2]);
                }
                if (meets)
                {
                    items.add(item);
                }
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
        return items;
    }

    /**
     * The item's value at the attribute path (the full path, or the path below the spec's root):
     * its primary key on the spec's primary key attribute, else its value of the attribute, or none.
     */
    private String valueOf(Item item, String path) throws AustinException
    {
        if (catalog.getSpec() == null)
        {
            return null;
        }
        INode pk = catalog.getSpec().getPrimaryKeyNode();
        if (pk != null && (path.equals(pk.getPath()) || pk.getPath().endsWith("/" + path)))
        {
            return item.getPrimaryKey();
        }
        INode node = catalog.getSpec().getINode(path);
        if (node == null && catalog.getSpec() instanceof com.ibm.ccd.element.interfaces.INamed)
        {
            node = catalog.getSpec().getINode(((com.ibm.ccd.element.interfaces.INamed) catalog.getSpec()).getName() + "/" + path);
        }
        return (node == null) ? null : item.getAttributeValue(node.getId());
    }

    private static boolean meets(String value, String op, String wanted)
    {
        if ("like".equals(op) || "not like".equals(op))
        {
            boolean like = value != null && value.matches(Pattern.quote(wanted).replace("%", "\\E.*\\Q"));
            return "like".equals(op) ? like : !like;
        }
        if ("=".equals(op) || "!=".equals(op))
        {
            boolean equal = wanted.equals(value == null ? "" : value);
            return "=".equals(op) ? equal : !equal;
        }
        if (value == null || value.length() == 0)
        {
            return false;
        }
        int cmp;
        try
        {
            cmp = new java.math.BigDecimal(value.trim()).compareTo(new java.math.BigDecimal(wanted.trim()));
        }
        catch (NumberFormatException e)
        {
            cmp = value.compareTo(wanted);
        }
        return "<".equals(op) ? cmp < 0 : "<=".equals(op) ? cmp <= 0 : ">".equals(op) ? cmp > 0 : cmp >= 0;
    }

    /** Its kind: a rule selection. */
    public String getType()
    {
        return common.enum_.gen.SelectionTypeEnum.DYNAMICSELECTION_ENUM.db;
    }
}
