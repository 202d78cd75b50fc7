package common.gendb;

/** A row of tque_mqu_queue: a message queue of a company, its protocol and the script that processes its messages. */
public class GenQueMquQueue
{
    protected int mqu_queue_id = -1;
    protected int mqu_company_id;
    protected String mqu_name;
    protected String mqu_desc;
    protected String mqu_protocol;
    protected String mqu_sync_script_path;

    protected GenQueMquQueue()
    {
    }

    public GenQueMquQueue(int companyId, String name, String desc, String protocol, String syncScriptPath)
    {
        mqu_company_id = companyId;
        mqu_name = name;
        mqu_desc = desc;
        mqu_protocol = protocol;
        mqu_sync_script_path = syncScriptPath;
    }

    public int getQueueId()
    {
        return mqu_queue_id;
    }

    public int getCompanyId()
    {
        return mqu_company_id;
    }

    public String getName()
    {
        return mqu_name;
    }

    public String getDesc()
    {
        return mqu_desc;
    }

    /** The protocol's MsgQueueProtocolEnum db name. */
    public String getProtocol()
    {
        return mqu_protocol;
    }

    /** The document store path of the script that processes the queue's messages; "" for none. */
    public String getSyncScriptPath()
    {
        return mqu_sync_script_path;
    }

    public void setName(String name)
    {
        mqu_name = name;
    }

    public void setDesc(String desc)
    {
        mqu_desc = desc;
    }

    public void setProtocol(String protocol)
    {
        mqu_protocol = protocol;
    }

    public void setSyncScriptPath(String syncScriptPath)
    {
        mqu_sync_script_path = syncScriptPath;
    }
}
