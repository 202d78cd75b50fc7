/*
 * Carries one export as plain fields named after the columns of tctg_syn_syndication, which
 * GenCtgSynSyndicationTable inserts, reads and deletes. The public constructor fills every field
 * for a new export. Its id is then overwritten by that table's insert, which draws a new one from
 * a sequence and writes it back into the object. Apart from the id, only the job id has a setter.
 * The table's own setJobId changes the stored column, not this object.
 */
package common.gendb;

/**
 * A row of tctg_syn_syndication: an export of a company (its name and type), the catalog, version,
 * hierarchy and selection it exports, the spec map onto its destination spec, its export script
 * and the script's input parameters, the distributions and distribution groups it is delivered to
 * (ids joined by "|"), its approval request and its scheduler job.
 */
public class GenCtgSynSyndication
{
    int syn_id;
    int syn_company_id;
    String syn_name;
    String syn_type;
    int syn_mkt_spec_id;
    String syn_script_path;
    String syn_script_name;
    int syn_catalog_id;
    int syn_map_id;
    int syn_version_id;
    /**
     * Matched together with the catalog id by GenCtgSynSyndicationTable.getByCompany, where -1 for
     * either means any, and by delByCtgIdCatTreeId, which deletes every export of that catalog and
     * hierarchy.
     */
    int syn_ctr_id;
    int syn_dest_version_id;
    String syn_diff_types;
    int syn_selection_id;
    int syn_job_id;
    String syn_dists;
    String syn_dist_grps;
    /**
     * Key for GenCtgSynSyndicationTable.getByRequest, which finds the export by this id, and for
     * getRequestStatus, which reads the request's status from tapp_req_request.
     */
    int syn_request_id;
    String syn_charset;
    String syn_input_params_path;

    GenCtgSynSyndication()
    {
    }

    /**
     * Takes the company before the id and the name last, unlike the field order, so arguments must
     * follow this order; the id given is replaced on GenCtgSynSyndicationTable.insert.
     */
    public GenCtgSynSyndication(int companyId, int id, String type, int mktSpecId, String scriptPath, String scriptName,
        int catalogId, int mapId, int versionId, int ctrId, int destVersionId, String diffTypes, int selectionId, int jobId,
        String dists, String distGrps, int requestId, String charset, String inputParamsPath, String name)
    {
        syn_company_id = companyId;
        syn_id = id;
        syn_type = type;
        syn_mkt_spec_id = mktSpecId;
        syn_script_path = scriptPath;
        syn_script_name = scriptName;
        syn_catalog_id = catalogId;
        syn_map_id = mapId;
        syn_version_id = versionId;
        syn_ctr_id = ctrId;
        syn_dest_version_id = destVersionId;
        syn_diff_types = diffTypes;
        syn_selection_id = selectionId;
        syn_job_id = jobId;
        syn_dists = dists;
        syn_dist_grps = distGrps;
        syn_request_id = requestId;
        syn_charset = charset;
        syn_input_params_path = inputParamsPath;
        syn_name = name;
    }

    public int getId()
    {
        return syn_id;
    }

    public void setId(int id)
    {
        syn_id = id;
    }

    public int getCompanyId()
    {
        return syn_company_id;
    }

    public String getName()
    {
        return syn_name;
    }

    public String getType()
    {
        return syn_type;
    }

    public int getMktSpecId()
    {
        return syn_mkt_spec_id;
    }

    public String getScriptPath()
    {
        return syn_script_path;
    }

    public String getScriptName()
    {
        return syn_script_name;
    }

    public int getCatalogId()
    {
        return syn_catalog_id;
    }

    public int getMapId()
    {
        return syn_map_id;
    }

    public int getVersionId()
    {
        return syn_version_id;
    }

    public int getCtrId()
    {
        return syn_ctr_id;
    }

    public int getDestVersionId()
    {
        return syn_dest_version_id;
    }

    public String getDiffTypes()
    {
        return syn_diff_types;
    }

    public int getSelectionId()
    {
        return syn_selection_id;
    }

    public int getJobId()
    {
        return syn_job_id;
    }

    public void setJobId(int jobId)
    {
        syn_job_id = jobId;
    }

    public String getDists()
    {
        return syn_dists;
    }

    public String getDistGrps()
    {
        return syn_dist_grps;
    }

    public int getRequestId()
    {
        return syn_request_id;
    }

    public String getCharset()
    {
        return syn_charset;
    }

    public String getInputParamsPath()
    {
        return syn_input_params_path;
    }
}
