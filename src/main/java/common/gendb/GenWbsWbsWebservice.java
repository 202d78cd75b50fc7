/*
 * Holds one web service row in memory as the table class reads, inserts and updates it. The public
 * constructor starts an unsaved row, and the setters change the fields that updateAll writes back.
 * Company and id have no setters, so they stay as read or as insert assigned them.
 */
package common.gendb;

/**
 * A row of twbs_wbs_webservice: a company's web service by name, its protocol, whether its
 * requests and replies are stored and whether it is deployed (Y/N), and the documents of its
 * implementation script and WSDL.
 */
public class GenWbsWbsWebservice
{
    /**
     * Stays -1 until GenWbsWbsWebserviceTable.insert sets it from the sequence; updateAll on a row
     * still at -1 matches no stored row.
     */
    int wbs_id = -1;
    int wbs_company_id;
    String wbs_name;
    String wbs_desc;
    String wbs_protocol;
    /**
     * The three flags hold Y or N and start at N, as the table's defaults do.
     */
    String wbs_store_incoming = "N";
    String wbs_store_outgoing = "N";
    String wbs_deployed = "N";
    String wbs_impl_script_path;
    String wbs_wsdl_doc_path;

    protected GenWbsWbsWebservice()
    {
    }

    /**
     * Leaves the id at -1, the flags at N and both document paths null.
     */
    public GenWbsWbsWebservice(int companyId, String name, String desc, String protocol)
    {
        wbs_company_id = companyId;
        wbs_name = name;
        wbs_desc = desc;
        wbs_protocol = protocol;
    }

    public int getId()
    {
        return wbs_id;
    }

    public int getCompanyId()
    {
        return wbs_company_id;
    }

    public String getName()
    {
        return wbs_name;
    }

    public void setName(String name)
    {
        wbs_name = name;
    }

    /**
     * Gives "" for a null description, so callers need not test for null.
     */
    public String getDesc()
    {
        return (wbs_desc == null) ? "" : wbs_desc;
    }

    public void setDesc(String desc)
    {
        wbs_desc = desc;
    }

    public String getProtocol()
    {
        return wbs_protocol;
    }

    public void setProtocol(String protocol)
    {
        wbs_protocol = protocol;
    }

    public String getStoreIncoming()
    {
        return wbs_store_incoming;
    }

    public void setStoreIncoming(String storeIncoming)
    {
        wbs_store_incoming = storeIncoming;
    }

    public String getStoreOutgoing()
    {
        return wbs_store_outgoing;
    }

    public void setStoreOutgoing(String storeOutgoing)
    {
        wbs_store_outgoing = storeOutgoing;
    }

    public String getDeployed()
    {
        return wbs_deployed;
    }

    public void setDeployed(String deployed)
    {
        wbs_deployed = deployed;
    }

    public String getImplScriptPath()
    {
        return wbs_impl_script_path;
    }

    public void setImplScriptPath(String path)
    {
        wbs_impl_script_path = path;
    }

    public String getWsdlDocPath()
    {
        return wbs_wsdl_doc_path;
    }

    public void setWsdlDocPath(String path)
    {
        wbs_wsdl_doc_path = path;
    }
}
