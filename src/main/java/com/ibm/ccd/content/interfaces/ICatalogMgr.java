package com.ibm.ccd.content.interfaces;

import com.ibm.ccd.element.interfaces.IMutableSpec;
import com.ibm.ccd.element.interfaces.ISpec;
import com.ibm.ccd.element.interfaces.ISpecView;

import common.error.AustinException;

/** The session's access to the product data: specs (and, in later parts, catalogs and hierarchies). */
public interface ICatalogMgr
{
    /** The current spec of the id (as cached), or null. */
    ISpec getSpecById(int specId) throws AustinException;

    /** A copy of the current spec of the id to change, or null. */
    IMutableSpec getMutableSpecById(int specId) throws AustinException;

    /** A copy of the current spec of the company of the name to change, or null. */
    IMutableSpec getMutableSpecByName(String name, int companyId) throws AustinException;

    /** The name of the current spec of the id, or null. */
    String getSpecNameById(int specId) throws AustinException;

    /** The name of the current catalog of the id, or null. */
    String getCatalogNameById(int catalogId) throws AustinException;

    /** The name of the hierarchy of the id, or null. */
    String getCategoryTreeNameById(int categoryTreeId) throws AustinException;

    /** The spec that holds the node of the id at the version, or null. */
    ISpec getSpecByNodeIdVersion(int nodeId, int versionId) throws AustinException;

    /** A new spec, not yet in the database. */
    IMutableSpec newSpec();

    /** The editor of the spec, read-only or not. */
    ISpecView getSpecView(IMutableSpec spec, boolean readOnly);
}
