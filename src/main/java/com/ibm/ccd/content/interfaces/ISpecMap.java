package com.ibm.ccd.content.interfaces;

import java.util.ArrayList;

import com.ibm.ccd.element.common.CategorySpecAttrib;
import com.ibm.ccd.element.interfaces.ISpecDriven;

import common.enum_.gen.SpecMapType;
import common.error.AustinException;
import common.jspTools.TableBean;

/**
 * A spec map: a named map of the company from the attributes of a source object (a spec, or a
 * catalog by its spec) onto those of a destination object; its type (SpecMapType) says which of
 * the two are specs and which catalogs. It is an INamed (name and type) and an IUnique (its id,
 * negative until it is stored).
 */
public interface ISpecMap
{
    /** The map's id, -1 until it is stored. */
    int getId();

    /** The map's name. */
    String getName();

    /** Writes the map: 0 inserts it (0 rows where its name is taken), 1 deletes it, 2 updates it; the rows written. */
    int toDB(int action) throws AustinException;

    SpecMapType getMapType();

    /** The stored name of the map's type (SpecMapType). */
    String getType();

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

    /**
     * The source object's attributes in the order of its spec; with attributesOnly false the
     * groupings follow them.
     */
    ArrayList<CategorySpecAttrib> getOrderedSrcObjectNodes(boolean attributesOnly);

    /** The destination object's attributes in the order of its spec (the groupings after them where attributesOnly is false). */
    ArrayList<CategorySpecAttrib> getOrderedDstObjectNodes(boolean attributesOnly);

    /**
     * Adds to the table a row per destination attribute (and per added one): the source attribute
     * mapped onto it (a drop-down ita_<node id> of the source attributes, with the expression
     * ita_<node id>_script), the destination attribute and its type; as text where viewOnly.
     */
    void displayAddModTable(TableBean table, String formName, boolean viewOnly, ArrayList<CategorySpecAttrib> addedAttribs,
        boolean showDestinationAttributeInput);

    /** The scripts that the map's form calls. */
    String displayJS();
}
