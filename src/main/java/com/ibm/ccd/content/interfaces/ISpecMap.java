package com.ibm.ccd.content.interfaces;

import com.ibm.ccd.element.interfaces.ISpecDriven;

import common.enum_.gen.SpecMapType;
import common.error.AustinException;

/**
 * A spec map: a named map of the company from the attributes of a source object (a spec, or a
 * catalog by its spec) onto those of a destination object; its type (SpecMapType) says which of
 * the two are specs and which catalogs. It is an INamed (name and type) and an IUnique (its id,
 * negative until it is stored).
 */
public interface ISpecMap
{
    /** Writes the map: 0 inserts it (0 rows where its name is taken), 1 deletes it, 2 updates it; the rows written. */
    int toDB(int action) throws AustinException;

    SpecMapType getMapType();

    /** The source object: a spec (INamed, IUnique) or a catalog. */
    ISpecDriven getSrcObject();

    /** The destination object: a spec (INamed, IUnique) or a catalog. */
    ISpecDriven getDstObject();

    void setName(String name);

    /**
     * Maps the source node onto the destination node (replacing the destination node's mapping);
     * the script, where given, works out the destination value.
     */
    void addMapping(int srcObjectId, int srcNodeId, int dstObjectId, int dstNodeId, String script);
}
