package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The catalogs, table tctg_ctg_catalog (the current row of a catalog has next_version_id 999999999). */
public class GenCtgCtgCatalogTable extends GenTable
{
    /** The current row of the catalog, or null. */
    public static GenCtgCtgCatalog getById(AustinContext ctx, int ctgId) throws SQLException
    {
        return selectOne(ctx, GenCtgCtgCatalog.class,
            "select * from tctg_ctg_catalog where ctg_id = ? and ctg_next_version_id = 999999999", ctgId);
    }

    /** The current row of the company's catalog (or lookup table) of the id, or null. */
    public static GenCtgCtgCatalog getById(AustinContext ctx, int companyId, int ctgId) throws SQLException
    {
        return selectOne(ctx, GenCtgCtgCatalog.class,
            "select * from tctg_ctg_catalog where ctg_company_id = ? and ctg_id = ? and ctg_next_version_id = 999999999", companyId, ctgId);
    }

    /** The row of the catalog that holds at the version, or null. */
    public static GenCtgCtgCatalog getByIdVersion(AustinContext ctx, int ctgId, int versionId) throws SQLException
    {
        return selectOne(ctx, GenCtgCtgCatalog.class, "select * from tctg_ctg_catalog where ctg_id = ? and ctg_version_id <= ?"
            + " and (ctg_next_version_id > ? or ctg_next_version_id = 999999999)", ctgId, versionId, versionId);
    }

    /** The current catalogs of the company, by name. */
    public static GenCtgCtgCatalog[] getByCompany(AustinContext ctx, int companyId) throws SQLException
    {
        return select(ctx, GenCtgCtgCatalog.class, "select * from tctg_ctg_catalog where ctg_company_id = ?"
            + " and ctg_next_version_id = 999999999 order by ctg_name", companyId);
    }

    /** The company's current catalog (of any type) of the name, or null. */
    public static GenCtgCtgCatalog getByName(AustinContext ctx, int companyId, String name) throws SQLException
    {
        return selectOne(ctx, GenCtgCtgCatalog.class, "select * from tctg_ctg_catalog where ctg_company_id = ? and ctg_name = ?"
            + " and ctg_next_version_id = 999999999", companyId, name);
    }

    /** The current catalogs built on the hierarchy. */
    public static GenCtgCtgCatalog[] getByCategoryTree(AustinContext ctx, int ctrId) throws SQLException
    {
        return select(ctx, GenCtgCtgCatalog.class, "select * from tctg_ctg_catalog where ctg_ctr_id = ?"
            + " and ctg_next_version_id = 999999999 order by ctg_name", ctrId);
    }

    /** Stores the current row of a catalog at the version. */
    public static void insert(AustinContext ctx, int id, int companyId, String name, String type, int specId, int ctrId,
        int objectGroupId, int displayAttrId, int inheritKeyNodeId, int versionId) throws SQLException
    {
        update(ctx, "insert into tctg_ctg_catalog (ctg_id, ctg_company_id, ctg_name, ctg_type, ctg_spec_id, ctg_ctr_id,"
            + " ctg_object_group_id, ctg_display_attr_id, ctg_inherit_key_node_id, ctg_version_id, ctg_next_version_id)"
            + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 999999999)", id, companyId, name, type, specId, ctrId, objectGroupId,
            GenCtgCtrCategoryTreeTable.nullIfNone(displayAttrId), GenCtgCtrCategoryTreeTable.nullIfNone(inheritKeyNodeId), versionId);
    }

    /** Closes the current row of the catalog at the version (a new current row is then stored). */
    public static void closeCurrent(AustinContext ctx, int ctgId, int versionId) throws SQLException
    {
        update(ctx, "update tctg_ctg_catalog set ctg_next_version_id = ? where ctg_id = ? and ctg_next_version_id = 999999999",
            versionId, ctgId);
    }

    /** Removes every row of the catalog, its attributes and its items. */
    public static void delete(AustinContext ctx, int ctgId) throws SQLException
    {
        update(ctx, "delete from tctg_itm_item where itm_catalog_id = ?", ctgId);
        update(ctx, "delete from tctg_caa_catalog_attribute where caa_catalog_id = ?", ctgId);
        update(ctx, "delete from tctg_ctg_catalog where ctg_id = ?", ctgId);
    }
}
