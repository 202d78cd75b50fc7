/*
 * Holds one row of tctg_fee_feed in package-visible fields named after its columns, which
 * GenCtgFeeFeedTable reads back with select * and writes with insertRow. A new feed is built with
 * the full constructor from an id taken from GenCtgFeeFeedTable.getSequence. The job id is the one
 * column the constructor leaves out, so it is set afterwards with setJobId. The class offers
 * setters only for that and the data source id.
 */
package common.gendb;

/**
 * A row of tctg_fee_feed: an import (feed) of a company: its name, type (FeedTypeEnum) and semantics,
 * the data source it fetches from, the file spec, spec map, catalog or hierarchy it loads into, the
 * script, the document it fetched last, its approval request, character set, extra attributes (as
 * name=value lines), access control group and the scheduler job that runs it.
 */
public class GenCtgFeeFeed
{
    /**
     * GenCtgFeeFeedTable.insert writes this id as it is held, so it must come from getSequence
     * before the row is inserted.
     */
    int fee_id;
    int fee_company_id;
    String fee_name;
    String fee_type;
    String fee_semantics;
    /**
     * -1 is the value each id field keeps when a row is built without it, as the no-argument
     * constructor does.
     */
    int fee_data_source_id = -1;
    int fee_file_spec_id = -1;
    /**
     * GenCtgFeeFeedTable.updDocStorePath overwrites this column in the table, not in an object
     * already read.
     */
    String fee_doc_store_path;
    int fee_catalog_id = -1;
    int fee_spec_map_id = -1;
    int fee_category_tree_id = -1;
    int fee_user_id = -1;
    String fee_script_path;
    int fee_request_id = -1;
    String fee_charset;
    String fee_extra_attribs;
    int fee_object_group_id = -1;
    /**
     * Not a constructor argument, so it stays -1 until setJobId is called;
     * GenCtgFeeFeedTable.getByJobId finds the feed by this column.
     */
    int fee_job_id = -1;

    /**
     * Leaves every id field at its -1 initializer and every text field null; being protected, it
     * can be called from outside the package only by subclasses.
     */
    protected GenCtgFeeFeed()
    {
    }

    /**
     * Sets every column but fee_job_id, which keeps its -1 until setJobId.
     */
    public GenCtgFeeFeed(int id, int companyId, String name, String type, String semantics, int dataSourceId,
        int fileSpecId, String docStorePath, int catalogId, int specMapId, int categoryTreeId, int userId,
        String scriptPath, int requestId, String charset, String extraAttribs, int objectGroupId)
    {
        fee_id = id;
        fee_company_id = companyId;
        fee_name = name;
        fee_type = type;
        fee_semantics = semantics;
        fee_data_source_id = dataSourceId;
        fee_file_spec_id = fileSpecId;
        fee_doc_store_path = docStorePath;
        fee_catalog_id = catalogId;
        fee_spec_map_id = specMapId;
        fee_category_tree_id = categoryTreeId;
        fee_user_id = userId;
        fee_script_path = scriptPath;
        fee_request_id = requestId;
        fee_charset = charset;
        fee_extra_attribs = extraAttribs;
        fee_object_group_id = objectGroupId;
    }

    /**
     * Changes only this object; GenCtgFeeFeedTable has no update of this column, so the change
     * reaches the table only when the object is inserted.
     */
    public void setDataSourceId(int dataSourceId)
    {
        fee_data_source_id = dataSourceId;
    }

    public void setJobId(int jobId)
    {
        fee_job_id = jobId;
    }

    public int getFeedId()
    {
        return fee_id;
    }

    public int getCompanyId()
    {
        return fee_company_id;
    }

    public String getName()
    {
        return fee_name;
    }

    public String getType()
    {
        return fee_type;
    }

    public String getSemantics()
    {
        return fee_semantics;
    }

    public int getDataSourceId()
    {
        return fee_data_source_id;
    }

    public int getFileSpecId()
    {
        return fee_file_spec_id;
    }

    public String getDocStorePath()
    {
        return fee_doc_store_path;
    }

    public int getCatalogId()
    {
        return fee_catalog_id;
    }

    public int getSpecMapId()
    {
        return fee_spec_map_id;
    }

    public int getCategoryTreeId()
    {
        return fee_category_tree_id;
    }

    public int getUserId()
    {
        return fee_user_id;
    }

    public String getScriptPath()
    {
        return fee_script_path;
    }

    public int getRequestId()
    {
        return fee_request_id;
    }

    public String getCharset()
    {
        return fee_charset;
    }

    public String getExtraAttribs()
    {
        return fee_extra_attribs;
    }

    public int getObjectGroupId()
    {
        return fee_object_group_id;
    }

    public int getJobId()
    {
        return fee_job_id;
    }
}
