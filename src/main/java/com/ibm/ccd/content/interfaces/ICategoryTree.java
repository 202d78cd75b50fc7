package com.ibm.ccd.content.interfaces;

import java.util.List;

import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.element.interfaces.ISpec;

import common.enum_.gen.CategoryTreeTypeEnum;
import common.enum_.gen.SaveEventTypeEnum;
import common.error.AustinException;

/**
 * A hierarchy (category tree): categories under a root, described by a spec, with a display and a
 * path attribute, an access control group and name/value attributes. Its object is also an
 * IContainer, INamed, IUnique, IVersioned and ISpecDriven.
 */
public interface ICategoryTree extends com.ibm.ccd.element.interfaces.INamed, com.ibm.ccd.element.interfaces.IVersioned,
    com.ibm.ccd.element.interfaces.IUnique
{
    void setName(String name);

    void setCategoryTreeTypeEnum(CategoryTreeTypeEnum type);

    void setObjectGroupId(int objectGroupId);

    void setSpec(ISpec spec);

    void setDisplayAttribute(INode node);

    /** Sets the display attribute by its node id (as text). */
    void setDisplayAttributeId(String nodeId);

    /** The attribute the category paths are built of; the display attribute where none is set. */
    INode getPathAttribute();

    /** The path attribute; null leaves it unset (the display attribute then builds the paths). */
    void setPathAttribute(INode node);

    /** Whether items of its categories inherit values: "true" or "false" as a select posts it. */
    void setInheritanceOption(String option);

    void setInheritanceOption(boolean option);

    /** Gives a new hierarchy its root category (named as the hierarchy) when it is stored. */
    void setNewRootCategory();

    /**
     * Stores the hierarchy (a new one, or its changes); problems of the values go into errors, and a
     * name another hierarchy of the company holds throws AustinException with the text of
     * CATALOG_ERROR_DUPLICATE_CATEGORY_TREE_NAME.
     */
    void toDB(int mode, List errors, SaveEventTypeEnum event) throws AustinException;

    /** Null when the hierarchy can be deleted, else the reason (e.g. the catalogs built on it). */
    String checkIfCanDelete(int mode) throws AustinException;

    /** True while a job holds its lock. */
    boolean isLocked() throws AustinException;

    void addToAttributeValues(String name, String value);

    void deleteAttribute(String name);

    /** Replaces the values of the attribute with the one value (none for an empty value). */
    void setAttributeValue(String name, String value);

    boolean itemsOnlyOnLeaves();

    void itemsOnlyOnLeaves(boolean only);

    /** The root categories. */
    List getRootCategories() throws AustinException;

    int getId();

    String getName();

    int getVersionId();

    com.ibm.ccd.element.interfaces.ISpec getSpec();

    /** The context the hierarchy was read with. */
    common.context.AustinContext getContext();

    /** True when its rows may be changed: the current version, not locked by a job. */
    boolean isModifiable() throws AustinException;

    /** The category of the id in this hierarchy; AustinException where it has none of the id. */
    ICategory getCategory(int categoryId) throws AustinException;

    /** The map of this hierarchy's categories onto those of the destination hierarchy (empty where none is stored). */
    ICategoryTreeMap getCategoryTreeMap(ICategoryTree dst) throws AustinException;

    /** The first root category, or null for a hierarchy without categories. */
    ICategory getRootCategory() throws AustinException;

    /** Every category of the hierarchy (ICategory), root first, in the order they were made. */
    com.ibm.ccd.element.interfaces.ITrigoObjectSet getCategorySet() throws AustinException;

    /** A new category of the hierarchy (it gets its id now, and is stored by toDB once put under a parent). */
    ICategory newCategory(String name, String code) throws AustinException;
}
