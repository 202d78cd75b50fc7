package common.gendb;

/**
 * A row of tctg_cgm_catalog_catalog_map: a link of a catalog's attribute (a spec node that may
 * link to a catalog) to an attribute of another catalog, at the catalog's versions.
 */
public class GenCtgCgmCatalogCatalogMap
{
    int cgm_company_id;
    int cgm_src_ctg_id;
    int cgm_src_node_id;
    int cgm_dst_ctg_id;
    int cgm_dst_node_id;
    int cgm_version_id;
    int cgm_next_version_id;

    GenCtgCgmCatalogCatalogMap()
    {
    }

    /** A new current row of the link, stored with the catalog at the version. */
    public GenCtgCgmCatalogCatalogMap(int companyId, int srcCtgId, int srcNodeId, int dstCtgId, int dstNodeId, int versionId)
    {
        cgm_company_id = companyId;
        cgm_src_ctg_id = srcCtgId;
        cgm_src_node_id = srcNodeId;
        cgm_dst_ctg_id = dstCtgId;
        cgm_dst_node_id = dstNodeId;
        cgm_version_id = versionId;
        cgm_next_version_id = 999999999;
    }

    public int getSrcCtgId()
    {
        return cgm_src_ctg_id;
    }

    public int getSrcNodeId()
    {
        return cgm_src_node_id;
    }

    public int getDstCtgId()
    {
        return cgm_dst_ctg_id;
    }

    public int getDstNodeId()
    {
        return cgm_dst_node_id;
    }
}
