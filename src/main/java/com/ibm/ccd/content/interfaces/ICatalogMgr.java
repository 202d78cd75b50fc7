package com.ibm.ccd.content.interfaces;

import com.ibm.ccd.element.interfaces.IMutableSpec;
import com.ibm.ccd.element.interfaces.ISpec;
import com.ibm.ccd.element.interfaces.ISpecView;

import java.util.ArrayList;

import common.enum_.gen.CatalogTypeEnum;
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

    /** A new hierarchy, not yet in the database. */
    ICategoryTree newCategoryTree();

    /** A new catalog, not yet in the database. */
    ICatalog newCatalog();

    /** The current hierarchy of the id; AustinException when the company has none of the id. */
    ICategoryTree getCategoryTreeById(int ctrId) throws AustinException;

    /** The hierarchy of the id with its attributes at the version. */
    ICategoryTree getCategoryTreeByIdVersion(int ctrId, int versionId) throws AustinException;

    /** The current catalog of the id; AustinException when the company has none of the id. */
    ICatalog getCatalogById(int ctgId) throws AustinException;

    /** The catalog of the id as it was at the version. */
    ICatalog getCatalogByIdVersion(int ctgId, int versionId) throws AustinException;

    /** True when a catalog or lookup table of the company holds the name. */
    boolean doesCatalogDuplicateNameExist(String name, CatalogTypeEnum type) throws AustinException;

    /** The versions (GenCtgVerVersion) of a catalog or hierarchy: the current one (999999999) first, then the stored ones, newest first. */
    ArrayList getVersionSummaryForObject(Object container) throws AustinException;

    /** Tags the current contents of a catalog or hierarchy as a version of the type (CtgVersionEnum) and name. */
    void insertNewVersion(Object container, String type, String name) throws AustinException;

    void renameVersion(Object container, int versionId, String name) throws AustinException;

    /** Deletes the hierarchy with its categories (the hierarchy delete job). */
    void deleteCategoryTree(int ctrId) throws AustinException;

    /** Deletes the catalog with its items (the catalog delete job). */
    void deleteCatalog(int ctgId) throws AustinException;

    /** The company's current catalog of the name, or null. */
    ICatalog getCatalogByName(String name) throws AustinException;

    /** The company's hierarchy of the name, or null. */
    ICategoryTree getCategoryTreeByName(String name) throws AustinException;

    /** The company's current catalogs, by name. */
    ICatalog[] getCatalogs() throws AustinException;

    /** The company's hierarchies of the type, oldest first. */
    ICategoryTree[] getCategoryTreesByType(common.enum_.gen.CategoryTreeTypeEnum type) throws AustinException;

    /** The catalog or hierarchy of the id and container type. */
    com.ibm.ccd.element.interfaces.IContainer getContainerByIdType(int id, common.enum_.gen.ContainerTypeEnum type) throws AustinException;

    /** The version id of the current rows (999999999). */
    int getCurrentVersion();

    /** The name the pages show for a version of a catalog: its tag name, or its date; the current one's text. */
    String getVersionDisplayName(ICatalog catalog, int versionId) throws AustinException;

    /** The name the pages show for a version of a hierarchy. */
    String getVersionDisplayName(ICategoryTree tree, int versionId) throws AustinException;

    /**
     * The differences of the catalog between two of its versions, the older one given first: the
     * items added, deleted, modified and unchanged from it to the newer one.
     */
    ICatalogDifferences getCatalogDifferences(ICatalog catalog, common.austinBeans.CatalogVersionBean older,
        common.austinBeans.CatalogVersionBean newer) throws AustinException;

    /**
     * The set of the catalog's items of the ids, as they are at the catalog's version (with latest,
     * the current ones); ids without an item there are left out.
     */
    com.ibm.ccd.element.interfaces.ITrigoObjectSet getItemSet(ICatalog catalog, int[] itemIds, boolean latest)
        throws AustinException;

    /** The company's spec map of the id, or null. */
    ISpecMap getSpecMapById(int specMapId) throws AustinException;

    /** The company's spec map of the name, or null. */
    ISpecMap getSpecMapByName(String name) throws AustinException;

    /** A new spec map of the type (SpecMapType's stored name) from the source onto the destination (specs or catalogs), not yet stored. */
    ISpecMap newSpecMap(String type, Object src, Object dst);

    /** The company's stored selection of the id; AustinException when there is none. */
    ISelection getSelection(common.context.AustinContext ctx, int selectionId) throws AustinException;

    /** The company's stored selection of the id on the catalog; AustinException when there is none. */
    ISelection getSelection(common.context.AustinContext ctx, ICatalog catalog, int selectionId) throws AustinException;

    /** A new selection of the catalog's items by the rule, not yet stored. */
    IDynamicSelection buildDynamicSelection(common.context.AustinContext ctx, ICatalog catalog, String name, String rule);

    /** A new static selection of the catalog (no items yet), not yet stored. */
    IStaticSelection buildStaticSelection(common.context.AustinContext ctx, ICatalog catalog, String name);

    /** The company's stored selection of the name, or null. */
    ISelection getSelectionByName(String name) throws AustinException;
    /**
     * The company's hierarchies (ICategoryTree, of the category tree type), by name: with
     * collaborationAreas also the hierarchies that collaboration areas hold their entries in; with
     * listableOnly only those the user may list.
     */
    ArrayList getCategoryTreeSummary(boolean collaborationAreas, boolean listableOnly) throws AustinException;
}
