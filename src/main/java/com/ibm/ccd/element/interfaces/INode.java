package com.ibm.ccd.element.interfaces;

import common.context.AustinContext;
import common.enum_.gen.BasicTypeEnum;

/** A node of a spec: an attribute (or a grouping of attributes) at a path, with its facets. */
public interface INode
{
    int getId();

    /** The node's path in its spec: the spec name, then the names of the nodes down to it, split by '/'. */
    String getPath();

    /** The first value of the node attribute (facet) of the name, or null. */
    String getAttributeValue(String name);

    /** The node's type (TYPE attribute). */
    BasicTypeEnum getAttrType();

    /** The number of decimals of a number node (PRECISION attribute), -1 if none. */
    int getPrecision();

    boolean isLocalized();

    /** True for a node that belongs to another spec (a sub-spec) and is shared into this one. */
    boolean isSharedNode();

    /** The DEFAULT_VALUE attribute, or null. */
    String getDefaultValue();

    /** The name shown for the node in entries: its path below the spec's root. */
    String getEntryNodeDisplayName(AustinContext ctx);

    /** The node's full path as shown in the catalog; nodes have no localized names, so their path. */
    default String getFullLocalizedPath(com.ibm.ccd.content.interfaces.ICatalog catalog, AustinContext ctx) throws common.error.AustinException
    {
        return getPath();
    }

    /** The node's full path as shown in the hierarchy; nodes have no localized names, so their path. */
    default String getFullLocalizedPath(com.ibm.ccd.content.interfaces.ICategoryTree tree, AustinContext ctx) throws common.error.AustinException
    {
        return getPath();
    }

    /**
     * Whether the node is shown to a user who may see the locales (Locale): a node that is not
     * localized always; a localized one when the user has some locale.
     */
    default boolean bDisplayNodeForLocale(AustinContext ctx, java.util.Set validLocales)
    {
        return !isLocalized() || (validLocales != null && !validLocales.isEmpty());
    }
}
