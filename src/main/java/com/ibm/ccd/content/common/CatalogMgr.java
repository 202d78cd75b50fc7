package com.ibm.ccd.content.common;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ICatalogMgr;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.content.interfaces.ISpecMap;
import com.ibm.ccd.element.common.Spec;
import com.ibm.ccd.element.common.SpecLoader;
import com.ibm.ccd.element.interfaces.IMutableSpec;
import com.ibm.ccd.element.interfaces.ISpec;
import com.ibm.ccd.element.interfaces.ISpecView;
import com.ibm.ccd.element.interfaces.IContainer;
import com.ibm.ccd.element.interfaces.IUnique;
import com.ibm.ccd.element.view.SpecView;

import common.context.AustinContext;
import common.enum_.gen.CatalogTypeEnum;
import common.enum_.gen.CtgVersionEnum;
import common.enum_.gen.LockObjectEnum;
import common.enum_.gen.SpecMapType;
import common.error.AustinException;
import common.gendb.GenCtgCtgCatalog;
import common.gendb.GenCtgSmpSpecMap;
import common.gendb.GenCtgSmpSpecMapTable;
import common.gendb.GenCtgCtgCatalogTable;
import common.gendb.GenCtgCtrCategoryTree;
import common.gendb.GenCtgCtrCategoryTreeTable;
import common.gendb.GenCtgVerVersion;
import common.gendb.GenCtgVerVersionTable;
import common.gendb.GenTable;
import common.locale.ResourceList;
import common.util.StringUtils;
import common.gendb.GenCtgNodNode;
import common.gendb.GenCtgNodNodeTable;
import common.gendb.GenCtgSpcSpecification;
import common.gendb.GenCtgSpcSpecificationTable;

/** The session's access to the product data of its company, reached by AustinContext.getCatalogMgr(). */
public class CatalogMgr implements ICatalogMgr, Serializable
{
    private final transient AustinContext ctx;

    public CatalogMgr(AustinContext ctx)
    {
        this.ctx = ctx;
    }

    public ISpec getSpecById(int specId) throws AustinException
    {
        return SpecLoader.getInstance().getSpec(ctx, specId);
    }

    public IMutableSpec getMutableSpecById(int specId) throws AustinException
    {
        return SpecLoader.getInstance().load(ctx, specId);
    }

    public IMutableSpec getMutableSpecByName(String name, int companyId) throws AustinException
    {
        try
        {
            GenCtgSpcSpecification row = GenCtgSpcSpecificationTable.getByName(ctx, name, companyId);
            return (row == null) ? null : getMutableSpecById(row.getId());
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    public String getSpecNameById(int specId) throws AustinException
    {
        ISpec spec = getSpecById(specId);
        return (spec == null) ? null : spec.getName();
    }

    public String getCatalogNameById(int catalogId) throws AustinException
    {
        ICatalog ctg;
        try
        {
            ctg = getCatalogById(catalogId);
        }
        catch (AustinException e)
        {
            return null; // no such catalog (e.g. the user defined logs console opened from the menu, of no container)
        }
        return (ctg == null) ? null : ctg.getName();
    }

    public String getCategoryTreeNameById(int categoryTreeId) throws AustinException
    {
        ICategoryTree ctr = getCategoryTreeById(categoryTreeId);
        return (ctr == null) ? null : ((com.ibm.ccd.element.interfaces.INamed) ctr).getName();
    }

    public ISpec getSpecByNodeIdVersion(int nodeId, int versionId) throws AustinException
    {
        try
        {
            GenCtgNodNode node = GenCtgNodNodeTable.getByIdVersion(ctx, ctx.getCompanyId(), nodeId, versionId, versionId);
            return (node == null) ? null : getSpecById(node.getSpecId());
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    public IMutableSpec newSpec()
    {
        Spec spec = new Spec(ctx);
        spec.setCompanyId(ctx.getCompanyId());
        return spec;
    }

    public ISpecView getSpecView(IMutableSpec spec, boolean readOnly)
    {
        return new SpecView(ctx, (Spec) spec, readOnly);
    }

    public ICategoryTree newCategoryTree()
    {
        return new CategoryTree(ctx);
    }

    public ICatalog newCatalog()
    {
        return new Catalog(ctx);
    }

    public ICategoryTree getCategoryTreeById(int ctrId) throws AustinException
    {
        return getCategoryTreeByIdVersion(ctrId, Container.LATEST);
    }

    public ICategoryTree getCategoryTreeByIdVersion(int ctrId, int versionId) throws AustinException
    {
        try
        {
            GenCtgCtrCategoryTree row = GenCtgCtrCategoryTreeTable.getById(ctx, ctrId);
            if (row == null || row.getCompanyId() != ctx.getCompanyId())
            {
                throw new AustinException(ctx.getMessage(ResourceList.CATEGORY_ERROR_CATEGORY_TREE_NOT_AVAILABLE,
                    new Object[] {String.valueOf(ctrId)}));
            }
            return new CategoryTree(ctx, row, versionId);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    public ICatalog getCatalogById(int ctgId) throws AustinException
    {
        return getCatalogByIdVersion(ctgId, Container.LATEST);
    }

    public ICatalog getCatalogByIdVersion(int ctgId, int versionId) throws AustinException
    {
        try
        {
            GenCtgCtgCatalog row = GenCtgCtgCatalogTable.getByIdVersion(ctx, ctgId, versionId);
            if (row == null || row.getCompanyId() != ctx.getCompanyId())
            {
                throw new AustinException("No catalog " + ctgId);
            }
            return new Catalog(ctx, row, versionId);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** True when a catalog (of any type, lookup tables included) of the company holds the name. */
    public boolean doesCatalogDuplicateNameExist(String name, CatalogTypeEnum type) throws AustinException
    {
        try
        {
            return GenCtgCtgCatalogTable.getByName(ctx, ctx.getCompanyId(), name) != null;
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /**
     * The versions of a catalog or hierarchy (GenCtgVerVersion), the current one first and then the
     * tagged and saved versions, newest first.
     */
    public ArrayList getVersionSummaryForObject(Object container) throws AustinException
    {
        try
        {
            String type = ((IContainer) container).getContainerType().db;
            int id = ((IUnique) container).getId();
            GenCtgVerVersion[] rows = GenCtgVerVersionTable.getByContainer(ctx, type, id);
            ArrayList list = new ArrayList();
            list.add(new GenCtgVerVersion(Container.LATEST, ctx.getCompanyId(), type, id,
                ctx.getMessage(ResourceList.PERFORMANCE_INFO_CURRENT).toString(), CtgVersionEnum.MANUAL_MODIFICATIONS_ENUM.db, new java.util.Date()));
            for (int i = 0; i < rows.length; i++)
            {
                list.add(rows[i]);
            }
            return list;
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** Tags the current contents of a catalog or hierarchy as a new version of the type and name. */
    public void insertNewVersion(Object container, String type, String name) throws AustinException
    {
        try
        {
            GenCtgVerVersionTable.insert(ctx, GenTable.nextId(ctx, "seq_ctg_ver"), ctx.getCompanyId(),
                ((IContainer) container).getContainerType().db, ((IUnique) container).getId(), name, type);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    public void renameVersion(Object container, int versionId, String name) throws AustinException
    {
        try
        {
            GenCtgVerVersionTable.rename(ctx, versionId, name);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /**
     * Deletes the hierarchy with its categories, holding its lock meanwhile (the work of the
     * hierarchy delete job); refused while a catalog is built on it.
     */
    public void deleteCategoryTree(int ctrId) throws AustinException
    {
        CategoryTree tree = (CategoryTree) getCategoryTreeById(ctrId);
        String reason = tree.checkIfCanDelete(1);
        if (reason != null)
        {
            throw new AustinException(reason);
        }
        LockMgr locks = ctx.getLockMgr();
        if (!locks.lock(LockObjectEnum.CATEGORY_TREE_ENUM, ctrId))
        {
            throw new AustinException(ctx.getMessage(ResourceList.CATEGORY_INFO_HIERARCHY_LOCKED).toString());
        }
        try
        {
            tree.delete();
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
        finally
        {
            locks.unlock(LockObjectEnum.CATEGORY_TREE_ENUM, ctrId);
        }
    }

    /** Deletes the catalog with its items, holding its lock meanwhile (the work of the catalog delete job). */
    public void deleteCatalog(int ctgId) throws AustinException
    {
        Catalog catalog = (Catalog) getCatalogById(ctgId);
        LockMgr locks = ctx.getLockMgr();
        if (!locks.lock(LockObjectEnum.CATALOG_ENUM, ctgId))
        {
            throw new AustinException(ctx.getMessage(ResourceList.CATEGORY_INFO_HIERARCHY_LOCKED).toString());
        }
        try
        {
            catalog.delete();
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
        finally
        {
            locks.unlock(LockObjectEnum.CATALOG_ENUM, ctgId);
        }
    }

    /**
     * The company's hierarchies the user may list: rows of id, company id, name, type and access
     * control group id, by name. An administrator sees all; others those of the access control
     * groups of the ids (comma-separated). Company -2 asks for the hierarchies of no company: none here.
     */
    public static String[][] getHierarchiesAccessible(AustinContext ctx, int companyId, String objectGroupIds, boolean isAdmin)
        throws SQLException
    {
        List rows = new ArrayList();
        GenCtgCtrCategoryTree[] trees = GenCtgCtrCategoryTreeTable.getByCompany(ctx, companyId);
        for (int i = 0; i < trees.length; i++)
        {
            if (isAdmin || inGroups(objectGroupIds, trees[i].getObjectGroupId()))
            {
                rows.add(new String[] {String.valueOf(trees[i].getId()), String.valueOf(trees[i].getCompanyId()), trees[i].getName(),
                    trees[i].getType(), String.valueOf(trees[i].getObjectGroupId())});
            }
        }
        return (String[][]) rows.toArray(new String[rows.size()][]);
    }

    /**
     * The company's catalogs the user may see: rows of company id, catalog id, name and access
     * control group id, by name; an administrator sees all, others those of the groups of the ids.
     */
    public static String[][] getCtgAccessibleByCompany(AustinContext ctx, int companyId, String objectGroupIds, boolean isAdmin)
        throws SQLException
    {
        List rows = new ArrayList();
        GenCtgCtgCatalog[] ctgs = GenCtgCtgCatalogTable.getByCompany(ctx, companyId);
        for (int i = 0; i < ctgs.length; i++)
        {
            if (isAdmin || inGroups(objectGroupIds, ctgs[i].getObjectGroupId()))
            {
                rows.add(new String[] {String.valueOf(ctgs[i].getCompanyId()), String.valueOf(ctgs[i].getId()), ctgs[i].getName(),
                    String.valueOf(ctgs[i].getObjectGroupId())});
            }
        }
        return (String[][]) rows.toArray(new String[rows.size()][]);
    }

    /**
     * The company's catalog to catalog exports the user may list: the columns of
     * tctg_cce_ctlg_ctlg_export, then the access control groups of the source and destination
     * catalogs (null where a catalog is gone). An administrator gets all, others those whose
     * source catalog is in one of the access control groups of the ids (comma-separated); the
     * console then checks both catalogs' groups.
     */
    public static common.db.IQuery getExportAccessibleQ(AustinContext ctx, int companyId, String objectGroupIds, boolean isAdmin)
    {
        return exportQuery(ctx, companyId, -1, objectGroupIds, isAdmin);
    }

    /** As getExportAccessibleQ, only the exports from or to the catalog. */
    public static common.db.IQuery getExportAccessibleCtgIdQ(AustinContext ctx, int companyId, int ctgId, String objectGroupIds,
        boolean isAdmin)
    {
        return exportQuery(ctx, companyId, ctgId, objectGroupIds, isAdmin);
    }

    private static common.db.IQuery exportQuery(AustinContext ctx, int companyId, int ctgId, String objectGroupIds, boolean isAdmin)
    {
        List params = new ArrayList();
        StringBuilder sql = new StringBuilder("select cce.*, src.ctg_object_group_id, dst.ctg_object_group_id from tctg_cce_ctlg_ctlg_export cce"
            + " left join tctg_ctg_catalog src on src.ctg_id = cce.cce_src_catalog_id and src.ctg_next_version_id = 999999999"
            + " left join tctg_ctg_catalog dst on dst.ctg_id = cce.cce_dest_catalog_id and dst.ctg_next_version_id = 999999999"
            + " where cce.cce_company_id = ?");
        params.add(Integer.valueOf(companyId));
        if (ctgId != -1)
        {
            sql.append(" and (cce.cce_src_catalog_id = ? or cce.cce_dest_catalog_id = ?)");
            params.add(Integer.valueOf(ctgId));
            params.add(Integer.valueOf(ctgId));
        }
        if (!isAdmin)
        {
            sql.append(" and src.ctg_object_group_id in (-1");
            String[] ids = StringUtils.checkString(objectGroupIds, "").split(",");
            for (int i = 0; i < ids.length; i++)
            {
                int id = StringUtils.checkInt(ids[i].trim(), -1);
                if (id != -1)
                {
                    sql.append(", ?");
                    params.add(Integer.valueOf(id));
                }
            }
            sql.append(")");
        }
        sql.append(" order by cce.cce_name");
        return new common.db.Query(ctx, sql.toString(), params.toArray());
    }

    private static boolean inGroups(String objectGroupIds, int groupId)
    {
        String[] ids = StringUtils.checkString(objectGroupIds, "").split(",");
        for (int i = 0; i < ids.length; i++)
        {
            if (ids[i].trim().equals(String.valueOf(groupId)))
            {
                return true;
            }
        }
        return false;
    }

    public ICatalog getCatalogByName(String name) throws AustinException
    {
        try
        {
            GenCtgCtgCatalog row = GenCtgCtgCatalogTable.getByName(ctx, ctx.getCompanyId(), name);
            return (row == null) ? null : new Catalog(ctx, row, Container.LATEST);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    public ICategoryTree getCategoryTreeByName(String name) throws AustinException
    {
        try
        {
            GenCtgCtrCategoryTree row = GenCtgCtrCategoryTreeTable.getByName(ctx, ctx.getCompanyId(), name);
            return (row == null) ? null : new CategoryTree(ctx, row, Container.LATEST);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    public ICatalog[] getCatalogs() throws AustinException
    {
        try
        {
            GenCtgCtgCatalog[] rows = GenCtgCtgCatalogTable.getByCompany(ctx, ctx.getCompanyId());
            ICatalog[] catalogs = new ICatalog[rows.length];
            for (int i = 0; i < rows.length; i++)
            {
                catalogs[i] = new Catalog(ctx, rows[i], Container.LATEST);
            }
            return catalogs;
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    public ICategoryTree[] getCategoryTreesByType(common.enum_.gen.CategoryTreeTypeEnum type) throws AustinException
    {
        try
        {
            GenCtgCtrCategoryTree[] rows = GenCtgCtrCategoryTreeTable.getByType(ctx, ctx.getCompanyId(), type.db);
            ICategoryTree[] trees = new ICategoryTree[rows.length];
            for (int i = 0; i < rows.length; i++)
            {
                trees[i] = new CategoryTree(ctx, rows[i], Container.LATEST);
            }
            return trees;
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    public IContainer getContainerByIdType(int id, common.enum_.gen.ContainerTypeEnum type) throws AustinException
    {
        return (IContainer) ((type == common.enum_.gen.ContainerTypeEnum.CATEGORY_TREE_ENUM) ? (Object) getCategoryTreeById(id)
            : (Object) getCatalogById(id));
    }

    public int getCurrentVersion()
    {
        return Container.LATEST;
    }

    public String getVersionDisplayName(ICatalog catalog, int versionId) throws AustinException
    {
        return versionName(catalog, versionId);
    }

    public String getVersionDisplayName(ICategoryTree tree, int versionId) throws AustinException
    {
        return versionName(tree, versionId);
    }

    public com.ibm.ccd.content.interfaces.ICatalogDifferences getCatalogDifferences(ICatalog catalog, common.austinBeans.CatalogVersionBean older,
        common.austinBeans.CatalogVersionBean newer) throws AustinException
    {
        return new CatalogDifferences(ctx, catalog, older.getId(), newer.getId());
    }

    public com.ibm.ccd.element.interfaces.ITrigoObjectSet getItemSet(ICatalog catalog, int[] itemIds, boolean latest)
        throws AustinException
    {
        try
        {
            int version = latest ? Container.LATEST : catalog.getVersionId();
            java.util.Map<Integer, common.gendb.GenCtgItmItem> rows = new java.util.HashMap<Integer, common.gendb.GenCtgItmItem>();
            for (common.gendb.GenCtgItmItem row : common.gendb.GenCtgItmItemTable.getByCatalogVersion(ctx, catalog.getId(), version))
            {
                rows.put(Integer.valueOf(row.getId()), row);
            }
            ArrayList items = new ArrayList();
            for (int i = 0; i < itemIds.length; i++)
            {
                common.gendb.GenCtgItmItem row = rows.get(Integer.valueOf(itemIds[i]));
                if (row != null)
                {
                    items.add(new Item(ctx, row, version));
                }
            }
            return new ItemSet(ctx, catalog, items, latest);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The tag name of the container's version, else its date; the current version's text for 999999999. */
    private String versionName(Object container, int versionId) throws AustinException
    {
        if (versionId == Container.LATEST)
        {
            return ctx.getMessage(ResourceList.PERFORMANCE_INFO_CURRENT).toString();
        }
        List versions = getVersionSummaryForObject(container);
        for (int i = 0; i < versions.size(); i++)
        {
            GenCtgVerVersion v = (GenCtgVerVersion) versions.get(i);
            if (v.getId() == versionId)
            {
                return StringUtils.isEmpty(v.getName()) ? ctx.getDateContext().formatDateAsUserSpecified(v.getDate(), true) : v.getName();
            }
        }
        return Integer.toString(versionId);
    }

    public ISpecMap getSpecMapById(int specMapId) throws AustinException
    {
        return SpecMap.load(ctx, specMapId);
    }

    public ISpecMap getSpecMapByName(String name) throws AustinException
    {
        try
        {
            GenCtgSmpSpecMap row = GenCtgSmpSpecMapTable.getByName(ctx, ctx.getCompanyId(), name);
            return (row == null) ? null : SpecMap.load(ctx, row.getId());
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    public ISpecMap newSpecMap(String type, Object src, Object dst)
    {
        return new SpecMap(ctx, SpecMapType.getEnumFromDbName(type), src, dst);
    }

    public com.ibm.ccd.content.interfaces.ISelection getSelection(AustinContext ctx, int selectionId) throws AustinException
    {
        common.gendb.GenCtgSelSelection row;
        try
        {
            row = common.gendb.GenCtgSelSelectionTable.getById(ctx, ctx.getCompanyId(), selectionId);
        }
        catch (java.sql.SQLException e)
        {
            throw new AustinException(e);
        }
        if (row == null)
        {
            throw new AustinException("No selection of id " + selectionId);
        }
        return getSelection(ctx, getCatalogById(row.getCatalogId()), selectionId);
    }

    public com.ibm.ccd.content.interfaces.ISelection getSelection(AustinContext ctx, ICatalog catalog, int selectionId)
        throws AustinException
    {
        common.gendb.GenCtgSelSelection row;
        try
        {
            row = common.gendb.GenCtgSelSelectionTable.getById(ctx, ctx.getCompanyId(), selectionId);
        }
        catch (java.sql.SQLException e)
        {
            throw new AustinException(e);
        }
        if (row == null || row.getCatalogId() != catalog.getId())
        {
            throw new AustinException("No selection of id " + selectionId + " on catalog " + catalog.getName());
        }
        if (common.enum_.gen.SelectionTypeEnum.ENTIRECATALOG_ENUM.db.equals(row.getType()))
        {
            return new EntireCatalogSelection(ctx, catalog);
        }
        if (common.enum_.gen.SelectionTypeEnum.STATICSELECTION_ENUM.db.equals(row.getType()))
        {
            try
            {
                // a basic selection holds the items of the catalog version it was made on
                return StaticSelectionBean.load(ctx, getCatalogByIdVersion(row.getCatalogId(), row.getVersionId()), row);
            }
            catch (java.sql.SQLException e)
            {
                throw new AustinException(e);
            }
        }
        return new Selection(ctx, catalog, row);
    }

    public com.ibm.ccd.content.interfaces.IDynamicSelection buildDynamicSelection(AustinContext ctx, ICatalog catalog, String name,
        String rule)
    {
        return new Selection(ctx, catalog, name, rule);
    }

    public com.ibm.ccd.content.interfaces.IStaticSelection buildStaticSelection(AustinContext ctx, ICatalog catalog, String name)
    {
        return new StaticSelectionBean(ctx, catalog, name);
    }

    public com.ibm.ccd.content.interfaces.ISelection getSelectionByName(String name) throws AustinException
    {
        common.gendb.GenCtgSelSelection row;
        try
        {
            row = common.gendb.GenCtgSelSelectionTable.getByName(ctx, ctx.getCompanyId(), name);
        }
        catch (java.sql.SQLException e)
        {
            throw new AustinException(e);
        }
        return (row == null) ? null : getSelection(ctx, row.getSelectionId());
    }

    public ArrayList getCategoryTreeSummary(boolean collaborationAreas, boolean listableOnly) throws AustinException
    {
        try
        {
            java.util.HashSet areaTrees = new java.util.HashSet();
            common.gendb.GenWflCoaCollaborationArea[] areas =
                common.gendb.GenWflCoaCollaborationAreaTable.getByCompany(ctx, ctx.getCompanyId());
            for (int i = 0; i < areas.length; i++)
            {
                if (common.enum_.gen.ContainerTypeEnum.CATEGORY_TREE_ENUM.db.equals(areas[i].getContainerType()))
                {
                    areaTrees.add(Integer.valueOf(areas[i].getContainerId()));
                }
            }
            GenCtgCtrCategoryTree[] rows = GenCtgCtrCategoryTreeTable.getByType(ctx, ctx.getCompanyId(),
                common.enum_.gen.CategoryTreeTypeEnum.CATEGORY_TREE_ENUM.db);
            java.util.TreeMap byName = new java.util.TreeMap();
            for (int i = 0; i < rows.length; i++)
            {
                if (!collaborationAreas && areaTrees.contains(Integer.valueOf(rows[i].getId())))
                {
                    continue;
                }
                if (listableOnly && !ctx.getSecurityContext().hasAccess(
                        common.security.ObjectActionInfo.Hierarchy__list, rows[i].getObjectGroupId()))
                {
                    continue;
                }
                byName.put(rows[i].getName() + "\u0000" + rows[i].getId(), new CategoryTree(ctx, rows[i], Container.LATEST));
            }
            return new ArrayList(byName.values());
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }
}
