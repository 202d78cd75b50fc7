package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The attributes of the catalogs, table tctg_caa_catalog_attribute. */
public class GenCtgCaaCatalogAttributeTable extends GenTable
{
    /** The values of the catalog's attributes at the version, in the order they were stored. */
    public static GenCtgCaaCatalogAttribute[] getByCatalogVersion(AustinContext ctx, int ctgId, int versionId) throws SQLException
    {
        return select(ctx, GenCtgCaaCatalogAttribute.class,
            "select * from tctg_caa_catalog_attribute where caa_catalog_id = ? and caa_version_id <= ? and (caa_next_version_id > ? or caa_next_version_id = 999999999)"
                + " order by caa_version_id, _rowid_", ctgId, versionId, versionId);
    }

    /** Closes the catalog's current values at the version (a new set is then written from it). */
    public static void closeCurrent(AustinContext ctx, int ctgId, int versionId) throws SQLException
    {
        update(ctx, "update tctg_caa_catalog_attribute set caa_next_version_id = ? where caa_catalog_id = ?"
            + " and caa_next_version_id = 999999999", versionId, ctgId);
    }

    public static void insert(AustinContext ctx, int companyId, int ctgId, String name, String value, int versionId)
        throws SQLException
    {
        update(ctx, "insert into tctg_caa_catalog_attribute (caa_company_id, caa_catalog_id, caa_name, caa_value,"
            + " caa_version_id, caa_next_version_id) values (?, ?, ?, ?, ?, 999999999)", companyId, ctgId, name, value, versionId);
    }
}
