package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The links of catalogs' attributes to other catalogs, table tctg_cgm_catalog_catalog_map. */
public class GenCtgCgmCatalogCatalogMapTable extends GenTable
{
    /**
     * The company's links of the catalog at the version (rows that began at or before versionId and
     * ended after nextVersionId, or are current), by source attribute.
     */
    public static GenCtgCgmCatalogCatalogMap[] getBySrcCtgId(AustinContext ctx, int companyId, int srcCtgId, int versionId,
        int nextVersionId) throws SQLException
    {
        return select(ctx, GenCtgCgmCatalogCatalogMap.class, "select * from tctg_cgm_catalog_catalog_map where cgm_company_id = ?"
            + " and cgm_src_ctg_id = ? and cgm_version_id <= ? and (cgm_next_version_id > ? or cgm_next_version_id = 999999999)"
            + " order by cgm_src_node_id", companyId, srcCtgId, versionId, nextVersionId);
    }

    /** Closes the catalog's current links at the version (a new set is then written from it). */
    public static void closeCurrent(AustinContext ctx, int srcCtgId, int versionId) throws SQLException
    {
        update(ctx, "update tctg_cgm_catalog_catalog_map set cgm_next_version_id = ? where cgm_src_ctg_id = ?"
            + " and cgm_next_version_id = 999999999", versionId, srcCtgId);
    }

    public static void insert(AustinContext ctx, GenCtgCgmCatalogCatalogMap row) throws SQLException
    {
        insertRow(ctx, "tctg_cgm_catalog_catalog_map", row);
    }
}
