package com.ibm.ccd.content.interfaces;

import com.ibm.ccd.element.interfaces.ISpec;

import common.error.AustinException;

/**
 * A catalog of items: built on a spec and a primary hierarchy, with an access control group,
 * name/value attributes and versions. Its object is also an IContainer, INamed, IUnique,
 * IVersioned and ISpecDriven.
 */
public interface ICatalog
{
    int getId();

    String getName();

    void setName(String name);

    ISpec getSpec();

    void setSpec(ISpec spec);

    void setObjectGroupId(int objectGroupId);

    /** The node id of the attribute whose items inherit from their parents' items. */
    void setInheritanceKeyNodeId(int nodeId);

    boolean hasInheritanceDefined();

    /** True for a lookup table. */
    boolean isLkp();

    ICategoryTree getPrimaryCategoryTree() throws AustinException;

    void setPrimaryCategoryTree(ICategoryTree tree);

    /** Stores the catalog: a new one, or its changes as a new current row. */
    void toDB(int mode) throws AustinException;

    /** True while a job holds its lock. */
    boolean isLocked() throws AustinException;
}
