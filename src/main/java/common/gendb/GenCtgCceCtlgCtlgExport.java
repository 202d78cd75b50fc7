package common.gendb;

/**
 * A row of tctg_cce_ctlg_ctlg_export: a catalog to catalog export - its type
 * (CatalogCatalogExportTypeEnum), the source catalog with its selection (-1: the entire catalog)
 * and versions, the destination catalog, the spec map between them, the diff type, its scheduler
 * job, its approval request, its script and the script's input parameters document.
 */
public class GenCtgCceCtlgCtlgExport
{
    int cce_company_id;
    int cce_id;
    String cce_name;
    String cce_type;
    int cce_src_catalog_id;
    int cce_src_selection_id;
    int cce_src_version_id;
    int cce_src_version2_id;
    int cce_dest_catalog_id;
    int cce_spec_map_id;
    String cce_diff_type;
    int cce_job_id;
    int cce_request_id;
    String cce_script_path;
    String cce_params_doc_path;

    GenCtgCceCtlgCtlgExport()
    {
    }

    /** A row of the values, in the order of the columns. */
    public GenCtgCceCtlgCtlgExport(int companyId, int id, String name, String type, int srcCatalogId, int srcSelectionId, int srcVersionId, int srcVersion2Id, int destCatalogId, int specMapId, String diffType, int jobId, int requestId, String scriptPath, String paramsDocPath)
    {
        cce_company_id = companyId;
        cce_id = id;
        cce_name = name;
        cce_type = type;
        cce_src_catalog_id = srcCatalogId;
        cce_src_selection_id = srcSelectionId;
        cce_src_version_id = srcVersionId;
        cce_src_version2_id = srcVersion2Id;
        cce_dest_catalog_id = destCatalogId;
        cce_spec_map_id = specMapId;
        cce_diff_type = diffType;
        cce_job_id = jobId;
        cce_request_id = requestId;
        cce_script_path = scriptPath;
        cce_params_doc_path = paramsDocPath;
    }

    public int getCompanyId()
    {
        return cce_company_id;
    }

    public int getId()
    {
        return cce_id;
    }

    public String getName()
    {
        return cce_name;
    }

    public String getType()
    {
        return cce_type;
    }

    public int getSrcCatalogId()
    {
        return cce_src_catalog_id;
    }

    public int getSrcSelectionId()
    {
        return cce_src_selection_id;
    }

    public int getSrcVersionId()
    {
        return cce_src_version_id;
    }

    public int getSrcVersion2Id()
    {
        return cce_src_version2_id;
    }

    public int getDestCatalogId()
    {
        return cce_dest_catalog_id;
    }

    public int getSpecMapId()
    {
        return cce_spec_map_id;
    }

    public String getDiffType()
    {
        return cce_diff_type;
    }

    public int getJobId()
    {
        return cce_job_id;
    }

    public int getRequestId()
    {
        return cce_request_id;
    }

    public String getScriptPath()
    {
        return cce_script_path;
    }

    public String getParamsDocPath()
    {
        return cce_params_doc_path;
    }

    public void setId(int id)
    {
        cce_id = id;
    }

    public void setJobId(int jobId)
    {
        cce_job_id = jobId;
    }
}
