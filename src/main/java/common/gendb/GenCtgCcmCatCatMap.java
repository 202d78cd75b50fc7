package common.gendb;

/**
 * A row of tctg_ccm_cat_cat_map: a category of a source hierarchy mapped onto a category of a
 * destination hierarchy (a hierarchy map), at its versions.
 */
public class GenCtgCcmCatCatMap
{
    int ccm_company_id;
    int ccm_src_ctr_id;
    int ccm_src_cat_id;
    int ccm_dst_ctr_id;
    int ccm_dst_cat_id;
    int ccm_version_id;
    int ccm_next_version_id;

    GenCtgCcmCatCatMap()
    {
    }

    /** A new current row of the mapping. */
    public GenCtgCcmCatCatMap(int companyId, int srcCtrId, int srcCatId, int dstCtrId, int dstCatId, int versionId)
    {
        ccm_company_id = companyId;
        ccm_src_ctr_id = srcCtrId;
        ccm_src_cat_id = srcCatId;
        ccm_dst_ctr_id = dstCtrId;
        ccm_dst_cat_id = dstCatId;
        ccm_version_id = versionId;
        ccm_next_version_id = 999999999;
    }

    public int getSrcCategoryId()
    {
        return ccm_src_cat_id;
    }

    public int getDstCategoryId()
    {
        return ccm_dst_cat_id;
    }
}
