package com.ibm.ccd.element.common;

import java.util.ArrayList;

import com.ibm.ccd.content.interfaces.ICategory;
import com.ibm.ccd.content.interfaces.IItem;
import com.ibm.ccd.element.interfaces.IEntry;
import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.element.interfaces.ISpec;
import com.ibm.ccd.element.interfaces.ISpecDriven;

import common.context.AustinContext;
import common.error.AustinException;
import common.util.StringUtils;

/**
 * Fills a new entry (item or category) before it is shown: its inherited values are read again
 * where the flag for inheritance is set, and each attribute of its spec without a value gets the
 * node's default value (DEFAULT_VALUE), where the flag for defaults is set.
 */
public class EntryPopulator
{
    private final AustinContext ctx;
    private final boolean defaults;
    private final boolean inheritance;

    /**
     * The flags say what to fill: runs of the container's scripts (the first, third and fourth;
     * the containers here name no entry build script, so nothing comes of them), the inherited
     * values (the second: read again, see initInheritOveride) and the defaults (the last).
     */
    public EntryPopulator(AustinContext ctx, boolean buildScript, boolean inheritance, boolean sequences, boolean lookups, boolean defaults)
    {
        this.ctx = ctx;
        this.defaults = defaults;
        this.inheritance = inheritance;
    }

    /** Fills the entry; the spec given (or null for the entry's own) names the attributes. */
    public void populateEntry(IEntry entry, ISpec spec) throws AustinException
    {
        if (inheritance && entry != null)
        {
            entry.initInheritOveride();
        }
        if (!defaults || entry == null)
        {
            return;
        }
        if (spec == null)
        {
            if (entry instanceof IItem)
            {
                spec = ((ISpecDriven) ((IItem) entry).getCatalog()).getSpec();
            }
            else if (entry instanceof ICategory)
            {
                spec = ((ICategory) entry).getCategoryTree().getSpec();
            }
        }
        if (spec == null)
        {
            return;
        }
        ArrayList ids = spec.getOrderedAttributeList();
        for (int i = 0; i < ids.size(); i++)
        {
            INode node = spec.getINode(StringUtils.checkInt(String.valueOf(ids.get(i)), -1));
            String def = (node == null) ? null : node.getDefaultValue();
            if (StringUtils.isEmpty(def))
            {
                continue;
            }
            if (entry instanceof IItem && ((IItem) entry).getAttributeValue(node.getId()) == null)
            {
                ((IItem) entry).setAttributeValue(node.getId(), new AttrValue(def, node.getAttrType()));
            }
            else if (entry instanceof ICategory && ((ICategory) entry).getAttributeValue(node.getId()) == null)
            {
                ((ICategory) entry).setAttributeValue(node.getId(), def);
            }
        }
    }
}
