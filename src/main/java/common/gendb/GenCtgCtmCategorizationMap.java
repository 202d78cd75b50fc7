package common.gendb;

/**
 * A row of tctg_ctm_categorization_map: a company's categorization map, which sorts the rows of
 * files of a file spec into the categories of a hierarchy by its rules (tctg_cmd_categmap_detail);
 * the file attributes (node ids joined by "|") its rules read by default, and its version.
 */
public class GenCtgCtmCategorizationMap
{
    int ctm_company_id;
    int ctm_categmap_id;
    String ctm_categmap_name;
    int ctm_filespec_id;
    int ctm_cattree_id;
    String ctm_deffile_attr;
    int ctm_version_id;

    GenCtgCtmCategorizationMap()
    {
    }

    public GenCtgCtmCategorizationMap(int companyId, int categmapId, String categmapName, int filespecId, int cattreeId,
        String deffileAttr, int versionId)
    {
        ctm_company_id = companyId;
        ctm_categmap_id = categmapId;
        ctm_categmap_name = categmapName;
        ctm_filespec_id = filespecId;
        ctm_cattree_id = cattreeId;
        ctm_deffile_attr = deffileAttr;
        ctm_version_id = versionId;
    }

    public int getCategmapId()
    {
        return ctm_categmap_id;
    }

    public String getCategmapName()
    {
        return ctm_categmap_name;
    }

    public int getFilespecId()
    {
        return ctm_filespec_id;
    }

    public int getCattreeId()
    {
        return ctm_cattree_id;
    }

    public String getDeffileAttr()
    {
        return ctm_deffile_attr;
    }
}
